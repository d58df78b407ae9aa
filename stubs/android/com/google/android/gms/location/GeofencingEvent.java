/*
 * Stand-in for Google Play services (play-services-location): not served to this build. Reads a
 * geofence event back from the intent that the geofence's PendingIntent is sent with. The extras
 * are the stand-in's own (EXTRA_*): StandInGeofences.trigger and the initial trigger of
 * addGeofences fill them in, and a test may put them on an intent itself.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** int: a GeofenceStatusCodes code; an event without it has no error. */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.standin.ERROR_CODE";

    /** int: Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT or _DWELL. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";

    /** ArrayList&lt;String&gt;: the request ids of the geofences that triggered. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                Geofence geofence = StandInGeofences.find(requestId);
                geofences.add(geofence != null ? geofence
                        : new CircularGeofence(requestId, 0, 0, 0, 0, Geofence.NEVER_EXPIRE, -1, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    static Intent fillIn(int transition, List<? extends Geofence> geofences) {
        ArrayList<String> requestIds = new ArrayList<>();
        for (Geofence geofence : geofences) {
            requestIds.add(geofence.getRequestId());
        }
        return new Intent().putExtra(EXTRA_TRANSITION, transition).putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
