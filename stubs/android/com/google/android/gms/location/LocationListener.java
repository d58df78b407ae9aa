/*
 * Stand-in for Google Play services (play-services-location): not served to this build. Receives
 * the fixes of FusedLocationApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
