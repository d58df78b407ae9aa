/*
 * Shared entry point for geofence intents, run on the IntentService worker thread. onHandleIntent
 * builds a GeofencingEvent from the intent and takes exactly one of three paths. An error code is
 * logged and location polling is stopped; muted travel notifications also stop polling; otherwise
 * the event goes to the subclass's handleTravelNotificationEvent.
 */
package com.dorrifen.banking.android.notifications.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.dorrifen.banking.android.notifications.NotificationHistory;
import com.dorrifen.banking.android.notifications.geofence.TravelNotificationsHelper;

/**
 * Travel Notifications bounds service base class. Checks that the event type is valid and calls
 * handleTravelNotificationEvent for a derived service to handle the event.
 */
public abstract class BaseTravelNotificationsService extends IntentService {

    private static final String TAG = BaseTravelNotificationsService.class.getName();

    public BaseTravelNotificationsService(String name) {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "onHandleIntent.");

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        if (event.hasError()) {
            handleGeofenceError(event.getErrorCode());
        } else if (NotificationHistory.isTravelNotificationMuted()) {
            Log.d(TAG, "Travel notifications is muted");
            TravelNotificationsHelper.INSTANCE.stopPollingForLocation(this);
        } else {
            handleTravelNotificationEvent(event);
        }
    }

    private void handleGeofenceError(int errorCode) {
        String errorMessage;
        // Each of the three known status codes gets its own message and any other code is reported
        // as Unknown. Every error path ends polling the same way.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: {
                errorMessage = "handleGeofenceError. Geofence not available";
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES: {
                errorMessage = "handleGeofenceError. Too many geofences";
                break;
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS: {
                errorMessage = "handleGeofenceError. Too many pending intents";
                break;
            }
            default: {
                errorMessage = "handleGeofenceError. Unknown";
                break;
            }
        }
        Log.e(TAG, "handleGeofenceError. " + errorMessage);

        TravelNotificationsHelper.INSTANCE.stopPollingForLocation(this);
    }

    /**
     * Package-private, so implementations must sit in this package. It is called only for events
     * without an error while travel notifications are not muted.
     */
    abstract void handleTravelNotificationEvent(GeofencingEvent event);
}
