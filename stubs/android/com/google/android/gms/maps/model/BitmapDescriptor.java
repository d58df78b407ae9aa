/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. The image of
 * a marker, made by BitmapDescriptorFactory: a drawable resource, a bitmap, or the default pin in
 * a hue. The stand-in map draws no markers, so it only keeps what it is given.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}"
                : resourceId != 0 ? "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}"
                : "BitmapDescriptor{default marker, hue " + hue + "}";
    }
}
