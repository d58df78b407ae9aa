/*
 * Tests travel notifications on the app as NotificationsApp.start sets it up. Switching travel off
 * and on with the settings screen, then unlocking, removes and then registers the airport
 * geofences. Entering the SYD fence runs TravelNotificationsService, which posts under id 200 at
 * most once a week. The second test moves the clock and the stored creation time, so fences
 * registered before the device started are registered again. Fences registered since it started
 * are left alone.
 */
package com.dorrifen.banking.android.notifications;

import static com.dorrifen.banking.android.notifications.NotificationsApp.geofenceIds;
import static com.dorrifen.banking.android.notifications.NotificationsApp.idleUntil;
import static com.dorrifen.banking.android.notifications.NotificationsApp.notifications;
import static com.dorrifen.banking.android.notifications.NotificationsApp.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.Switch;

import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.notifications.activity.NotificationsSettingsActivity;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.android.notifications.service.TravelNotificationsService;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.StandInGeofences;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Travel notifications: geofences round the airports of the asset, registered when the device is
 * unlocked after the settings screen changed, and the notification when the device enters one.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelNotificationsTest {

    /**
     * Five airports, then a "boundary-" fence for each, in the order they are registered.
     */
    private static final String AIRPORTS = "[SYD, MEL, BNE, PER, ADL, "
            + "boundary-SYD, boundary-MEL, boundary-BNE, boundary-PER, boundary-ADL]";

    @Before
    public void startApp() {
        NotificationsApp.start();
    }

    @Test
    public void switchedOnTheAirportsAreFencedAndEnteringOnePostsTheNotificationOnceAWeek() throws Exception {
        // Travel starts on, so this first toggle turns it off and the second back on.
        toggleTravel(); // off
        unlock();
        // Pending at -1 shows the unlock has acted on the off setting, so an empty list is
        // meaningful.
        idleUntil(() -> Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING, 0) == -1);
        assertEquals("[]", geofenceIds().toString());

        toggleTravel(); // on
        unlock();
        idleUntil(() -> geofenceIds().size() == 10);
        assertEquals(AIRPORTS, geofenceIds().toString());
        // transitions:1 is GEOFENCE_TRANSITION_ENTER, the radius is 2500 m, and an expiry of -1 is
        // Geofence.NEVER_EXPIRE.
        assertEquals("Geofence[SYD transitions:1 -33.9399, 151.1753 2500.0m, expires in -1 ms]",
                StandInGeofences.geofences().get(0).toString());

        Notification notification = enter("SYD");
        assertEquals("Travelling overseas?", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Find ATMs of our global partner banks wherever you are.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // its tap target belongs to another app
        assertNull(notification.contentIntent);

        // Cancelling first makes a null from enter mean nothing was posted, not an old
        // notification left behind.
        notifications().cancelAll();
        assertNull("muted for a week", enter("SYD"));
        // Eight days back is more than a week, so the next entry may post again.
        Preferences.setValue(NotificationsKey.TRAVEL_NOTIFICATIONS_LAST_SHOWN,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        assertEquals("Travelling overseas?", enter("SYD").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unlockedAfterARebootTheGeofencesAreRegisteredAgain() throws Exception {
        // Idling an hour advances the clock, so the device has been up one hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)); // up for an hour
        unlock();
        idleUntil(() -> geofenceIds().size() == 10);

        // registered two hours ago, before the device started: it has forgotten them
        Preferences.setValue(NotificationsKey.TRAVEL_NOTIFICATIONS_TIME_CREATED,
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        // Clearing the geofence store plays the device forgetting its fences.
        StandInGeofences.clear();
        unlock();
        idleUntil(() -> geofenceIds().size() == 10);
        assertEquals(AIRPORTS, geofenceIds().toString());

        // registered since the device started: nothing is registered again
        StandInGeofences.clear();
        // The last unlock set the creation time to now, after the start, so this unlock registers
        // nothing.
        unlock();
        // Absence cannot be waited for, so a second of looper time, a real 200 ms pause and a
        // final idle give any registration its chance first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(geofenceIds().isEmpty());
    }

    private static void toggleTravel() {
        // The screen is finished after the click so the change waits for the next unlock.
        NotificationsSettingsActivity screen = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();
        ((Switch) screen.findViewById(R.id.switch_travelNotifications)).performClick();
        screen.finish();
    }

    /** The device enters the airport's geofence; the notification posted, or null. */
    private static Notification enter(String airport) throws Exception {
        // The trigger must report true, or the service started below would have no entry to act
        // on.
        assertTrue(StandInGeofences.trigger(RuntimeEnvironment.getApplication(), airport, Geofence.GEOFENCE_TRANSITION_ENTER));
        // startNextService checks that the trigger asked for this service, then runs its create
        // and start command.
        TravelNotificationsService service = NotificationsApp.startNextService(TravelNotificationsService.class).get();
        // The service stops itself when done, so the notification is in place before it is read.
        NotificationsApp.untilStopped(service);
        // 200 is the id the service posts under; null when the weekly mute held it back.
        return NotificationsApp.posted(200);
    }
}
