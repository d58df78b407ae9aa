/*
 * Filter categories for the locator, each tied to a location service type where one exists.
 */
package com.dorrifen.banking.android.locator.model;

import com.dorrifen.banking.location.model.LocationServiceType;

public enum LocatorFilterType {
    Branch(LocationServiceType.Branch),
    Atm(LocationServiceType.Atm),
    /**
     * Misc has no service type, so getLocationServiceType returns null for it and callers must
     * allow for that.
     */
    Misc(null);

    private LocationServiceType locationServiceType;
    LocatorFilterType(LocationServiceType locationServiceType) {
        this.locationServiceType = locationServiceType;
    }

    public LocationServiceType getLocationServiceType() {
        return locationServiceType;
    }
}
