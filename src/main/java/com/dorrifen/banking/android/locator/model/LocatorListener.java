/*
 * Callback for when a locator search turns up no locations in the given region.
 */
package com.dorrifen.banking.android.locator.model;

public interface LocatorListener {
    public void onNoLocationsFound(LocatorRegionType locatorRegionType);
}
