/*
 * Polls the user's location repeatedly while travel notifications stay enabled, spacing requests
 * by a configured interval. onCreate reads the interval, sets up a UserLocationRequester and posts
 * locationRequestRunnable at once. Each found location or timeout calls onLocationUpdated, which
 * posts the runnable again after requestInterval. isActive and the handler are shared:
 * stopRequests clears the flag and removes pending posts, so late callbacks cannot reschedule.
 */
package com.dorrifen.banking.android.notifications.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorrifen.banking.android.locator.util.UserLocationRequester;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.preferences.Preferences;

public class TravelNotificationsPollingService extends Service {

    private static final int REQUEST_INTERVAL_SECONDS_DEFAULT = 60;
    private static final String POLLING_TIMEOUT_KEY = "locator.airport.polling.timeout.seconds";
    private static final String TAG = TravelNotificationsPollingService.class.getName();

    private Handler handler;
    private boolean isActive;
    private UserLocationRequester locationRequester;

    private long requestInterval;

    /**
     * Request location and call onLocationUpdated(), which in turn starts handler to run
     * locationRequestRunnable again after requestInterval.
     */
    private Runnable locationRequestRunnable = new Runnable() {
        public void run() {
            // Checked so that a post racing with stopRequests does nothing.
            if (isActive) {
                // The preference is read on every run with true as its default. Turning it off
                // stops the service, whose onDestroy then calls stopRequests.
                if (!Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS, true)) {
                    Log.d(TAG, "Travel notifications has been disabled.");
                    stopSelf();
                } else {
                    Log.d(TAG, "Requesting location.");
                    UserLocationRequester.RequestParams params = new UserLocationRequester.RequestParams.Builder().build();
                    locationRequester.getCurrentUserLocation(TravelNotificationsPollingService.this, params);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate.");
        super.onCreate();

        // -1 marks a missing value; the local config is then initialised and read again with 60
        // seconds as the default.
        int timeoutSeconds = Config.get(POLLING_TIMEOUT_KEY, -1);
        if (timeoutSeconds == -1) {
            Config.initLocalConfig();
            timeoutSeconds = Config.get(POLLING_TIMEOUT_KEY, REQUEST_INTERVAL_SECONDS_DEFAULT);
        }
        // Converts seconds to milliseconds, e.g. 60 gives 60000.
        requestInterval = timeoutSeconds * 1000;

        locationRequester = new UserLocationRequester() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onLocationFound(Location userLocation) {
                // The location itself is not used; a result only schedules the next poll.
                onLocationUpdated();
            }

            @Override
            public void onDisconnect(DisconnectReason disconnectReason) {
                // SUCCESS is not logged. Only TIMEOUT reschedules below; other failure reasons are
                // logged without scheduling another poll.
                if (disconnectReason != DisconnectReason.SUCCESS) {
                    Log.d(TAG, "onDisconnect. disconnectReason: " + disconnectReason);
                }

                // If location couldn't be discovered then onLocationUpdated won't have been
                // called so poll again.
                if (disconnectReason == DisconnectReason.TIMEOUT) {
                    onLocationUpdated();
                }
            }
        };

        // isActive is set before the first post so the first run proceeds.
        isActive = true;
        handler = new Handler();
        handler.post(locationRequestRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind.");
        stopRequests();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        stopRequests();
        super.onDestroy();
    }

    private void stopRequests() {
        Log.d(TAG, "stopRequests.");
        // Clearing the flag first stops onLocationUpdated from posting again if a request is still
        // in flight.
        isActive = false;
        handler.removeCallbacks(locationRequestRunnable);
    }

    private void onLocationUpdated() {
        Log.d(TAG, "onLocationUpdated. Finished location request. isActive: " + isActive);
        if (isActive) {
            // Each completed request schedules exactly one next run, so polls never overlap.
            handler.postDelayed(locationRequestRunnable, requestInterval);
        }
    }
}
