package com.dorrifen.banking.android.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorrifen.banking.android.commons.MainLooper;
import com.dorrifen.banking.android.locator.LocatorApp;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.StandInGeofences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The notifications as the app joins them: what the app's start registers (config from its asset,
 * shared preferences, tracking that does nothing), a device with GPS and the location permission
 * whose geofence store is empty, and the system's side: broadcasts, starting the services the app's
 * PendingIntents and receivers name, the posted notifications.
 */
public final class NotificationsApp {

    private NotificationsApp() {
    }

    public static void start() {
        // the facade keeps the provider it first looked up: the one of this test's application
        ReflectionHelpers.setStaticField(Preferences.class, "provider", null);
        LocatorApp.registerAppProviders();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StandInGeofences.clear();
    }

    /** The user unlocks the device. */
    public static void unlock() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    /** The request ids of the device's geofences. */
    public static List<String> geofenceIds() {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : StandInGeofences.geofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /** The system starts the service the app asked for last, as it is asked. */
    public static <S extends Service> ServiceController<S> startNextService(Class<S> serviceClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !serviceClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + serviceClass.getName() + ", next: " + intent);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the service has stopped itself. */
    public static void untilStopped(Service service) throws Exception {
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    public static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification posted under the id, or null. */
    public static Notification posted(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        MainLooper.idleUntil(condition);
    }
}
