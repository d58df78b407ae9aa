/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. Turns the map
 * camera and size into the world area it shows, with the Web Mercator projection of the maps
 * library: at zoom z the world is 256 dp * 2^z wide. A snapshot taken by GoogleMap.getProjection().
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = worldSize(camera.zoom, density);
        double halfWidth = widthPx / 2.0 / world;
        double halfHeight = heightPx / 2.0 / world;
        double centreX = x(camera.target.longitude);
        double centreY = y(camera.target.latitude);
        double north = latitude(Math.max(0.0, centreY - halfHeight));
        double south = latitude(Math.min(1.0, centreY + halfHeight));
        double west;
        double east;
        if (halfWidth >= 0.5) {
            west = -180.0;
            east = Math.nextDown(180.0);
        } else {
            west = (centreX - halfWidth) * 360.0 - 180.0;
            east = (centreX + halfWidth) * 360.0 - 180.0;
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** The camera that shows the bounds as large as the map, less the padding, allows. */
    static CameraPosition fit(LatLngBounds bounds, int padding, int widthPx, int heightPx, float density) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        LatLng target = new LatLng(latitude((north + south) / 2.0), (west + east) / 2.0 * 360.0 - 180.0);
        double width = Math.max(1, widthPx - 2 * padding) / (256.0 * density);
        double height = Math.max(1, heightPx - 2 * padding) / (256.0 * density);
        double zoom = Math.min(east > west ? log2(width / (east - west)) : GoogleMap.MAX_ZOOM,
                south > north ? log2(height / (south - north)) : GoogleMap.MAX_ZOOM);
        return new CameraPosition(target, (float) zoom, 0f);
    }

    private static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /** 0 at 180 W to 1 at 180 E. */
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the north edge of the map to 1 at the south edge. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
