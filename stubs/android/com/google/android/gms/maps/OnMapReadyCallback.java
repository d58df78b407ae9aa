/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. Told of the
 * GoogleMap of a SupportMapFragment once it is there (getMapAsync).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
