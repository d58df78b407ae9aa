/*
 * Stand-in for Google Play services (play-services-location): not served to this build. The status
 * codes of geofencing calls and events.
 */
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    /** Geofencing is not available now (e.g. location is turned off). */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    /** More than 100 geofences would be registered by the app. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;

    /** More than 5 different PendingIntents would be registered by the app. */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
