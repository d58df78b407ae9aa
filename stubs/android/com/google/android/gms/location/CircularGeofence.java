/*
 * Part of the stand-in for Google Play services (play-services-location): the geofence that
 * Geofence.Builder builds, and that StandInGeofences keeps.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Holds one geofence's settings in fixed fields; contains reports whether a location lies within
 * radius metres of the centre, boundary included, using the distance Location.distanceBetween
 * computes.
 */
final class CircularGeofence implements Geofence {

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int loiteringDelay;
    final int notificationResponsiveness;

    CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius,
                     long expirationDuration, int loiteringDelay, int notificationResponsiveness) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.loiteringDelay = loiteringDelay;
        this.notificationResponsiveness = notificationResponsiveness;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " transitions:" + transitionTypes + " " + latitude + ", " + longitude
                + " " + radius + "m, expires in " + expirationDuration + " ms]";
    }
}
