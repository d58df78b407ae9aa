package com.dorrifen.banking.android.locator.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implemented by the locator screens that know the device's position (LocationAwareBaseActivity); the map fragment
 * asks its activity through it.
 */
public interface LocationAware {
    /**
     * The device's last known position, or null when it is not known (no permission, no fix, not connected yet).
     */
    public LatLng getLocation();
}
