/*
 * Reacts to geofence transitions by switching location polling on when the device enters and off
 * when it leaves, through TravelNotificationsHelper. The base class has already handled errors and
 * muting before this runs.
 */
package com.dorrifen.banking.android.notifications.service;

import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorrifen.banking.android.notifications.geofence.TravelNotificationsHelper;

/**
 * Individual events retrieval service.
 */
public class TravelNotificationsBoundsService extends BaseTravelNotificationsService {

    private static final String TAG = TravelNotificationsBoundsService.class.getName();

    public TravelNotificationsBoundsService() {
        // The tag doubles as the IntentService worker thread name.
        super(TAG);
    }

    @Override
    void handleTravelNotificationEvent(GeofencingEvent event) {
        int geofenceTransition = event.getGeofenceTransition();
        Log.d(TAG, "Transition occurred. geofenceTransition: " + geofenceTransition);
        // Test that the reported transition was of interest.
        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER: {
                TravelNotificationsHelper.INSTANCE.startPollingForLocation(this);
                break;
            }
            case Geofence.GEOFENCE_TRANSITION_EXIT: {
                TravelNotificationsHelper.INSTANCE.stopPollingForLocation(this);
                break;
            }
            // Any other transition, such as a dwell, is only logged and leaves polling unchanged.
            default: {
                Log.e(TAG, "Invalid transition type");
                break;
            }
        }
    }
}
