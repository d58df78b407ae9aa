/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. A change of
 * camera (CameraUpdateFactory) that GoogleMap.moveCamera/animateCamera apply: a given camera
 * position, or the position that fits given bounds into the map's size less a padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition resolve(int widthPx, int heightPx, float density) {
        return position != null ? position : Projection.fit(bounds, padding, widthPx, heightPx, density);
    }

    @Override
    public String toString() {
        return position != null ? "CameraUpdate{" + position + "}" : "CameraUpdate{" + bounds + ", padding " + padding + "}";
    }
}
