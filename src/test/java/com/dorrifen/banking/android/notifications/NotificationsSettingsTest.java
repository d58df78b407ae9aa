/*
 * Tests NotificationsSettingsActivity on the app as NotificationsApp.start sets it up before each
 * test: GPS on, location permissions granted, no geofences. The first test shows that switch
 * clicks write the preferences at once. The geofences change only on the next unlock, which
 * removes them once travel is off. The second test turns GPS off. An ATM switch tap then asks for
 * GPS through a dialog and the system's location settings, and the switch turns on only when GPS
 * is on on return.
 */
package com.dorrifen.banking.android.notifications;

import static com.dorrifen.banking.android.notifications.NotificationsApp.geofenceIds;
import static com.dorrifen.banking.android.notifications.NotificationsApp.idleUntil;
import static com.dorrifen.banking.android.notifications.NotificationsApp.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Switch;

import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.notifications.activity.NotificationsSettingsActivity;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.preferences.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification settings screen: its switches show and keep the settings; travel notifications
 * turned off lose their geofences when the device is next unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsTest {

    @Before
    public void startApp() {
        NotificationsApp.start();
    }

    @Test
    public void theSwitchesShowAndKeepTheSettingsAndTravelOffRemovesTheGeofences() throws Exception {
        unlock();
        // Ten is the five airports plus one boundary fence each, as TravelNotificationsTest lists
        // them.
        idleUntil(() -> geofenceIds().size() == 10);

        NotificationsSettingsActivity screen = open();
        // Both switches start checked with the settings as NotificationsApp.start leaves them.
        assertTrue(travel(screen).isChecked() && atm(screen).isChecked());
        atm(screen).performClick();
        travel(screen).performClick();
        // The default passed here is true, so false can only come from the value the click stored.
        assertFalse(Preferences.getValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, true));
        // Finishing the screen and unlocking again is what makes the app act on the travel change.
        screen.finish();

        unlock();
        // Pending is read with default 0, so an unset value cannot pass; -1 shows the unlock
        // handled the change.
        idleUntil(() -> geofenceIds().isEmpty() && Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING, 0) == -1);
        screen = open();
        // A fresh screen reads its switches from the stored settings.
        assertFalse(travel(screen).isChecked() || atm(screen).isChecked());
        // With travel off, the creation time is reset to -1.
        assertEquals(-1L, Preferences.getValue(NotificationsKey.TRAVEL_NOTIFICATIONS_TIME_CREATED, 0L));
    }

    @Test
    public void withGpsOffASwitchTurnsOnOnlyOnceGpsIsOn() throws Exception {
        // The ATM setting starts off so the click below tries to turn it on.
        Preferences.setValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, false);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NotificationsSettingsActivity screen = open();

        atm(screen).performClick();
        idleUntil(() -> screen.isDialogVisible("gps_dialog"));
        // While GPS is off the switch stays unchecked; the dialog comes first.
        assertFalse(atm(screen).isChecked());

        screen.getDialog("gps_dialog").getDialog().findViewById(R.id.positive_response).performClick();
        // The positive button's work, starting the settings screen, runs only when the main looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen starts the settings for a result, which is how it learns the user came back.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // the user turns GPS on in the system settings and comes back
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code is RESULT_CANCELED, yet the switch turns on: the screen goes by the GPS
        // state, not the result.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(atm(screen).isChecked());
        assertTrue(Preferences.getValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, false));
    }

    /**
     * Each call builds a new activity with no extras, so it shows only what the preferences hold.
     */
    private static NotificationsSettingsActivity open() {
        return Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();
    }

    private static Switch travel(Activity screen) {
        return (Switch) screen.findViewById(R.id.switch_travelNotifications);
    }

    private static Switch atm(Activity screen) {
        return (Switch) screen.findViewById(R.id.switch_globalAtmNotifications);
    }
}
