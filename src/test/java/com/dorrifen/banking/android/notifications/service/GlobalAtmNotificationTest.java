/*
 * Runs the global ATM notification end to end under Robolectric. Each simulated landing broadcasts
 * airplane mode off, starts the service that the broadcast queued, gives its geocoder one address
 * for the given country, signals connectivity, waits until the service has registered for location
 * updates and then feeds it a GPS fix. Once the service stops itself, landIn tears it down and
 * returns whatever notification was posted. That lets the one test check the first announcement,
 * the weekly mute, the home and non-partner countries, and the user switch. NotificationsApp.start
 * runs before each test.
 */
package com.dorrifen.banking.android.notifications.service;

import static com.dorrifen.banking.android.notifications.NotificationsApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorrifen.banking.android.notifications.NotificationsApp;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.preferences.Preferences;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The global ATM notification: when airplane mode goes off and the network is up, the device's
 * position is looked up and, in a partner country of the config, the partner's ATMs are announced
 * once a week.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalAtmNotificationTest {

    /**
     * Robolectric's application: broadcasts are sent through it, and its shadow records which
     * services they started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        NotificationsApp.start();
    }

    @Test
    public void abroadInAPartnerCountryThePartnersAtmsAreAnnouncedOnceAWeek() throws Exception {
        // The first landing in a partner country posts a notification, and the test checks its
        // title and text.
        Notification notification = landIn("NZ", -37.0082, 174.7850);
        assertEquals("Welcome to New Zealand", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You can use Partner Bank One ATMs here. Tap to find the nearest one.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the map screen opens above a sign-in screen of another app
        assertNull(notification.contentIntent);

        // Without this, NotificationsApp.posted(100) could still find the first notification, and
        // the null checks below could not tell a new post from the old one.
        NotificationsApp.notifications().cancelAll();
        // The same country again within the week: the service runs to its end but posts nothing.
        assertNull("muted for a week", landIn("NZ", -37.0082, 174.7850));
        assertNull("at home", landIn("AU", -33.9399, 151.1753));
        assertNull("no partner", landIn("FR", 49.0097, 2.5479));

        // With the user preference off, the broadcast must not start the service at all, so this
        // check looks at started services rather than at a posted notification.
        Preferences.setValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, false);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        // The broadcast receiver only runs when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("switched off", shadowOf(app).getNextStartedService());
    }

    /** Airplane mode goes off at the position, the network comes up; the notification posted, or null. */
    private Notification landIn(String countryCode, double latitude, double longitude) throws Exception {
        // The receiver runs on the main looper, so the looper is idled before asking which service
        // it started.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<GlobalAtmNotificationService> controller =
                NotificationsApp.startNextService(GlobalAtmNotificationService.class);
        GlobalAtmNotificationService service = controller.get();
        Address address = new Address(Locale.getDefault());
        address.setCountryCode(countryCode);
        address.setCountryName(new Locale("", countryCode).getDisplayCountry());
        // Set before connectivity comes up, so the geocoder lookup answers with this one address
        // whatever the coordinates are.
        shadowOf(service.getGeocoder()).setFromLocation(Collections.singletonList(address));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix can only reach the service once it has a listener registered; idleUntil waits for
        // that state instead of sleeping a fixed time.
        idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Waits until the service stops itself, then destroys it and forgets the started services,
        // so the next landing's startNextService sees only its own start.
        NotificationsApp.untilStopped(service);
        controller.destroy();
        shadowOf(app).clearStartedServices();
        return NotificationsApp.posted(100);
    }
}
