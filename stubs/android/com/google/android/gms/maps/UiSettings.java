/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. Which of the
 * map's own controls are on; the stand-in map draws none of them and only keeps the settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{mapToolbar=" + mapToolbarEnabled + ", myLocationButton=" + myLocationButtonEnabled
                + ", zoomControls=" + zoomControlsEnabled + "}";
    }
}
