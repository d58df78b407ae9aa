package com.dorrifen.banking.android.notifications.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorrifen.banking.android.notifications.NotificationHistory;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.android.notifications.service.TravelNotificationsBoundsService;
import com.dorrifen.banking.android.notifications.service.TravelNotificationsPollingService;
import com.dorrifen.banking.android.notifications.service.TravelNotificationsService;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.permissions.PermissionUtils;
import com.dorrifen.banking.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class responsible for handling major geofence related events.
 */
public enum TravelNotificationsHelper {
    /**
     * Single-element enum used as a process-wide singleton. The manipulation flag is therefore
     * shared by every caller.
     */
    INSTANCE;

    /**
     * The TAG, the simple name of the class.
     */
    protected static final String TAG = TravelNotificationsHelper.class
            .getSimpleName();

    /**
     * For when there is nothing to do.
     */
    public static final int TRAVEL_NOTIFICATIONS_PENDING_NONE = -1;

    /**
     * Flag that the travel notifications should be added.
     */
    public static final int TRAVEL_NOTIFICATIONS_PENDING_ADD = 0;

    /**
     * Flag that the travel notifications should be removed.
     */
    public static final int TRAVEL_NOTIFICATIONS_PENDING_REMOVE = 1;

    /**
     * Flag that the travel notifications should be restarted (removed and then added again).
     */
    public static final int TRAVEL_NOTIFICATIONS_PENDING_RESTART = 2;

    /**
     * Some calls (registration and deregistration) need to be synchronised in order to function
     * correctly, otherwise they become conflicted.
     */
    private AtomicBoolean geofenceManipulationOccurring = new AtomicBoolean(false);

    /**
     * Time out for google api client when connecting.
     */
    private static final int GOOGLE_API_CLIENT_TIMEOUT_SECONDS = 5;

    /**
     * Boundary radius in metres, used only when config still has no value after initLocalConfig.
     */
    private static final int GEOFENCE_BOUNDARY_RADIUS_DEFAULT = 1000;

    private static final String GEOFENCE_BOUNDARY_RADIUS_KEY = "locator.airport.polling.radius.metres";

    /**
     * Attempts to connect google api client. This method blocks until a successful connection is
     * established, it fails or it times out. If this is called from the main thread an exception
     * specific to google play services will be raised by their library notifying you of an
     * operation on the main thread.
     *
     * @param context the context used to build the client
     * @return the connected client, or null if the connection failed
     */
    private GoogleApiClient getConnectedApiClient(Context context) {

        GoogleApiClient apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();

        // Blocks for up to 5 seconds, so this must run off the main thread.
        ConnectionResult result = apiClient.blockingConnect(GOOGLE_API_CLIENT_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // bail on connection failure.
        if (!result.isSuccess()) {
            // Null covers both a failed connect and a client that reports success but is not
            // connected. Callers treat both the same way.
            apiClient.disconnect();
            apiClient = null;
        } else if (!apiClient.isConnected()) {
            apiClient.disconnect();
            apiClient = null;
        }

        return apiClient;
    }

    /**
     * Registers notification geofences for airports, on a background thread pool.
     *
     * @param context the context whose application context is used
     */
    public void registerGeofences(Context context) {
        // The flag stays set from here until the async result callback clears it. A call made
        // while it is set is dropped, not queued.
        if (geofenceManipulationOccurring.get()) {
            Log.debug(TAG, "registerGeofences. Unable to register. Existing manipulation active");
        } else {
            geofenceManipulationOccurring.set(true);
            // The application context is kept because the task and its callbacks outlive the
            // caller.
            final Context appContext = context.getApplicationContext();
            ServiceLocator.INSTANCE.getParallelExecutorService().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // True means a result callback was scheduled and will clear the flag. On false
                    // nothing else will, so it is cleared here.
                    if (!registerGeofencesInternal(appContext)) {
                        geofenceManipulationOccurring.set(false);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Deregisters the notification geofences on the background thread.
     *
     * @param context                the application context
     * @param recreateAfterRemoval recreate after removal?
     */
    public void removeGeofences(Context context, final boolean recreateAfterRemoval) {

        if (geofenceManipulationOccurring.get()) {
            Log.debug(TAG, "registerGeofences. Unable to remove. Existing manipulation active");
        } else {
            geofenceManipulationOccurring.set(true);
            final Context appContext = context.getApplicationContext();
            ServiceLocator.INSTANCE.getParallelExecutorService().submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (!removeGeofencesInternal(appContext, recreateAfterRemoval)) {
                        geofenceManipulationOccurring.set(false);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Does the actual registration. This method must be invoked on a background thread to prevent
     * the android main thread from blocking due to network calls that are inherent in google apis.
     *
     * @param context the application context
     * @return true if successful
     */
    private boolean registerGeofencesInternal(Context context) {

        // Stays false when the client cannot connect, when there are no geofences, or when
        // addGeofences throws SecurityException.
        boolean result = false;

        GoogleApiClient client = getConnectedApiClient(context);

        if (null == client) {
            Log.debug(TAG, "registerGeofencesInternal. Unable to connect to google api client.");
        } else {

            List<GeofenceManager.GeofenceData> platformGeofences = GeofenceManager.fetchPlatformGeofences(context);

            // Empty when the asset is missing or cannot be parsed.
            if (platformGeofences.size() == 0) {
                Log.debug(TAG, "registerGeofencesInternal. No geofences to add.");
                client.disconnect();
            } else {
                ArrayList<Geofence> travelNotificationsGeofenceList = new ArrayList<>();

                ArrayList<Geofence> travelNotificationBoundsGeofenceList = new ArrayList<>();

                for (GeofenceManager.GeofenceData data : platformGeofences) {
                    // One builder yields two geofences per airport. Each build() takes the current
                    // settings. The second build overrides the id, transitions and region and adds
                    // a loitering delay, while keeping zero responsiveness and no expiry.
                    Geofence.Builder builder = new Geofence.Builder()
                            .setNotificationResponsiveness(0)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE);
                    builder.setRequestId(data.getIdentifier());
                    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
                    builder.setCircularRegion(data.getLatitude(), data.getLongitude(),
                            data.getRadius());

                    travelNotificationsGeofenceList.add(builder.build());

                    // -1 marks a missing key. Local config is then loaded and read again, falling
                    // back to 1000 m.
                    int value = Config.get(GEOFENCE_BOUNDARY_RADIUS_KEY, -1);
                    if (value == -1) {
                        Config.initLocalConfig();
                        value = Config.get(GEOFENCE_BOUNDARY_RADIUS_KEY,
                                GEOFENCE_BOUNDARY_RADIUS_DEFAULT);
                    }
                    // The prefix keeps request ids distinct across both lists. For example,
                    // airport code "XYZ" gives "XYZ" and "boundary-XYZ".
                    builder.setRequestId("boundary-" + data.getIdentifier());
                    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                            | Geofence.GEOFENCE_TRANSITION_EXIT);
                    builder.setCircularRegion(data.getLatitude(), data.getLongitude(), value);
                    builder.setLoiteringDelay(0);
                    travelNotificationBoundsGeofenceList.add(builder.build());
                }

                try {
                    // Boundary geofences are added only after the primary ones succeed. On failure
                    // the pending value is left unchanged, so a later
                    // updateTravelNotificationsIfRequired retries.
                    LocationServices.GeofencingApi.addGeofences(client, getGeofencingRequest(travelNotificationsGeofenceList),
                            getTravelNotificationsPendingIntent(context))
                            .setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    boolean success = status.isSuccess();
                                    Log.debug(TAG, "registerGeofencesInternal. status: " + status);
                                    if (success) {
                                        Preferences.setValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING,
                                                TRAVEL_NOTIFICATIONS_PENDING_NONE);
                                        Preferences.setValue(NotificationsKey.TRAVEL_NOTIFICATIONS_TIME_CREATED,
                                                System.currentTimeMillis());
                                        NotificationHistory.clearTravelNotificationEvent();
                                        addTravelNotificationBoundaries(
                                                context,
                                                client,
                                                travelNotificationBoundsGeofenceList);
                                    } else {
                                        client.disconnect();
                                    }
                                    // Cleared once the boundary add has been started, not when it
                                    // completes.
                                    geofenceManipulationOccurring.set(false);
                                }
                            });
                    // Means only that the request was submitted. The callback reports the actual
                    // outcome.
                    result = true;
                } catch (SecurityException e) {
                    Log.error(TAG, "registerGeofencesInternal. Error", e);
                    client.disconnect();
                }
            }
        }

        return result;
    }

    /**
     * Does the actual de-registration. The internals of this method must be invoked on a
     * background thread to prevent the android main thread from blocking due to network calls
     * that are inherent in the Google apis.
     * @param context the application context
     */
    private boolean removeGeofencesInternal(final Context context, final boolean recreateAfterRemoval) {

        boolean result = false;

        GoogleApiClient apiClient = getConnectedApiClient(context);

        if (null == apiClient) {
            Log.debug(TAG, "removeGeofencesInternal. Unable to connect to google api client.");
        } else {
            final AtomicInteger pendingRemovals = new AtomicInteger(2);
            try {
                // The boundary geofences are removed first and their result is only logged. The
                // primary removal's callback alone decides the flag and what follows.
                LocationServices.GeofencingApi.removeGeofences(apiClient,
                        getTravelNotificationBoundsPendingIntent(context))
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.debug(TAG, "removeGeofencesInternal. removed bounds. status: " + status);
                                if (pendingRemovals.decrementAndGet() == 0) {
                                    apiClient.disconnect();
                                }
                            }
                        });

                LocationServices.GeofencingApi.removeGeofences(apiClient,
                        getTravelNotificationsPendingIntent(context))
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                boolean success = status.isSuccess();
                                Log.debug(TAG, "removeGeofencesInternal. removed primary. status: " + status);
                                if (pendingRemovals.decrementAndGet() == 0) {
                                    apiClient.disconnect();
                                }
                                // Cleared before registerGeofences, which would otherwise refuse
                                // to run while the flag is set.
                                geofenceManipulationOccurring.set(false);
                                if (success) {
                                    if (recreateAfterRemoval) {
                                        registerGeofences(context);
                                    } else {
                                        Preferences.setValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING,
                                                TRAVEL_NOTIFICATIONS_PENDING_NONE);
                                        // -1 means no geofences are registered, so
                                        // checkIfDeviceRestarted skips re-registration.
                                        Preferences.setValue(NotificationsKey.TRAVEL_NOTIFICATIONS_TIME_CREATED,
                                                -1L);
                                    }
                                }
                            }
                        });
                result = true;
            } catch (SecurityException e) {
                Log.error(TAG, "removeGeofencesInternal. Error", e);
                apiClient.disconnect();
            }
        }
        return result;
    }

    /**
     * This method builds the geofence request, used when adding Google geofences. It uses an
     * initial trigger of {@code INITIAL_TRIGGER_ENTER}, so the geofences trigger if the user's
     * current location (when adding the geofences) is already inside them.
     *
     * @param geofenceList a list of geofences
     * @return the geofencing request
     */
    private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * Create a PendingIntent to be invoked after travel notifications have changed state. The
     * PendingIntent targets the {@link TravelNotificationsService}.
     *
     * @param context the application context
     * @return a PendingIntent
     */
    private PendingIntent getTravelNotificationsPendingIntent(Context context) {
        // Request code 0 is shared with the bounds intent, but the target services differ, so the
        // two PendingIntents stay distinct. FLAG_UPDATE_CURRENT reuses any existing one for the
        // same intent.
        Intent intent = new Intent(context, TravelNotificationsService.class);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Create a PendingIntent to be invoked after travel notifications have changed state. The
     * PendingIntent targets the {@link TravelNotificationsBoundsService}.
     *
     * @param context the application context
     * @return a PendingIntent
     */
    private PendingIntent getTravelNotificationBoundsPendingIntent(Context context) {
        Intent intent = new Intent(context, TravelNotificationsBoundsService.class);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Register geofences which will be used to determine when we are no longer near any airports.
     *
     * @param context           the application context
     * @param apiClient         the Google service api client
     * @param geofenceList the list of geofences to add
     */
    private void addTravelNotificationBoundaries(
            Context context, GoogleApiClient apiClient,
            ArrayList<Geofence> geofenceList) {
        try {
            LocationServices.GeofencingApi.addGeofences(apiClient,
                    getGeofencingRequest(geofenceList),
                    getTravelNotificationBoundsPendingIntent(context))
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.debug(TAG, "addTravelNotificationBoundaries. status: " + status);
                            apiClient.disconnect();
                        }
                    });
        } catch (SecurityException e) {
            Log.error(TAG, "registerGeofencesInternal. Error", e);
            apiClient.disconnect();
        }
    }

    /**
     * Invokes geofence registration and or de-registration based on the current value of
     * {@link NotificationsKey#USER_TRAVEL_NOTIFICATIONS_PENDING}.
     * @param context the application context
     */
    public void updateTravelNotificationsIfRequired(Context context) {
        // Both coarse and fine location must be granted. Otherwise any pending change waits for a
        // later call.
        if(PermissionUtils.isPermissionsGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.debug(TAG, "updateTravelNotificationsIfRequired. ");
            // Defaults to ADD, so a never-written preference registers geofences.
            int pendingChange = Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING, TRAVEL_NOTIFICATIONS_PENDING_ADD);
            if (pendingChange != TRAVEL_NOTIFICATIONS_PENDING_NONE) {
                Log.debug(TAG, "updateTravelNotificationsIfRequired. pendingChange: " + pendingChange);
                boolean userTravelNotifications = false;
                switch (pendingChange) {
                    case TRAVEL_NOTIFICATIONS_PENDING_ADD:
                        registerGeofences(context);
                        userTravelNotifications = true;
                        break;
                    case TRAVEL_NOTIFICATIONS_PENDING_REMOVE:
                        removeGeofences(context, false);
                        break;
                    case TRAVEL_NOTIFICATIONS_PENDING_RESTART:
                        removeGeofences(context, true);
                        userTravelNotifications = true;
                        break;
                    // An unknown value touches no geofences but still stores false below.
                    default:
                }

                // Written at once, before the async work finishes. It is true for ADD and RESTART
                // and false otherwise.
                Preferences.setValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS, userTravelNotifications);
            }
        }
        else{//do nothing until location permission is granted
            Log.debug(TAG, "Location permission is not granted yet.");
        }
    }

    /**
     * When the phone is restarted google does not re-register travel notification geofences
     * that were previously added. So when the user starts the app we check whether geofences
     * were added and timestamped, and if the timestamp is not later than the estimated last boot
     * time (current time minus elapsed time since boot) they are registered again.
     * @param context the application context
     */
    public void checkIfDeviceRestarted(Context context) {
        if(PermissionUtils.isPermissionsGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            long geofencesLastUpdated = Preferences.getValue(NotificationsKey.TRAVEL_NOTIFICATIONS_TIME_CREATED, -1L);
            if (geofencesLastUpdated != -1L) {// only proceed if we have previously added geofences
                Log.debug(TAG, "Geofences were previously registered.");

                // elapsedRealtime is in milliseconds since boot, including sleep, so it shares
                // units with currentTimeMillis.
                long upMillis = SystemClock.elapsedRealtime();
                long currentTime = System.currentTimeMillis();
                // Example: now 1,000,000,000 ms and 600,000 ms since boot give a boot time of
                // 999,400,000. A registration stamped 999,500,000 is later than that, so it counts
                // as made after boot. Changing the wall clock shifts this estimate.
                long bootTime = currentTime-upMillis;


                // Equal timestamps are treated as a reboot and re-register.
                if (bootTime < geofencesLastUpdated) {
                    Log.debug(TAG, "The device hasn't been rebooted.");
                } else {
                    Log.debug(TAG, "The device has probably been rebooted, re-registering geofences.");
                    registerGeofences(context);
                }
            }
        }
        else{//do nothing until location permission is granted
            Log.debug(TAG, "Location permission is not granted yet.");
        }

    }

    /**
     * Starts the polling service without checking location permission.
     */
    public void startPollingForLocation(Context context){
        Intent intent = new Intent(context, TravelNotificationsPollingService.class);
        context.startService(intent);
    }

    public void stopPollingForLocation(Context context){
        Intent service = new Intent(context, TravelNotificationsPollingService.class);
        context.stopService(service);
    }
}
