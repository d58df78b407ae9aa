/*
 * Static facade over a LocationSettingsProvider that is fetched from CommonsRegistry on first use
 * and cached, so every later get or set goes to that same provider instance.
 */
package com.dorrifen.banking.location.commons;

import com.dorrifen.banking.commons.CommonsRegistry;

public class LocationSettings {

    private LocationSettings() {
        //no-op
    }

    private static LocationSettingsProvider mLocationSettingsProvider;

    /**
     * Runs the registry lookup only while the cached field is null, so if the lookup itself yields
     * null the next call looks up again.
     */
    static LocationSettingsProvider getLocationSettingsProvider() {
        if (mLocationSettingsProvider == null) {
            //noinspection ConstantConditions
            mLocationSettingsProvider = CommonsRegistry.INSTANCE.lookup(LocationSettingsProvider.class);
        }
        return mLocationSettingsProvider;
    }

    public static boolean getShowATMsOnly() {
        return getLocationSettingsProvider().getShowATMsOnly();
    }

    public static void setShowATMsOnly(boolean isShowATMsOnly) {
        getLocationSettingsProvider().setShowATMsOnly(isShowATMsOnly);
    }

}
