/*
 * Immutable set of options for opening the locator map: allowed banks, whether to clear filters,
 * whether branches are shown, the map centre, the selected location and two snackbar messages. A
 * Builder gathers the values and build copies them into a new instance; any field never set stays
 * null, or false for the booleans.
 */
package com.dorrifen.banking.android.locator.model;

import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.commons.ui.snackbar.SnackbarMessage;

import java.util.HashSet;

public class MapArguments {
    /**
     * The set reference is stored as given, so the builder, this object and anyone calling the
     * getter all share one set, and changes through any of them are seen by all.
     */
    private final HashSet<BankType> allowedBankBranches;
    private final boolean clearExistingFilters;
    private final boolean isBranchesShown;
    private final LatLng mapCentre;
    private final String selectedLocationId;
    private final SnackbarMessage denyMessage;
    private final SnackbarMessage neverMessage;

    /**
     * Copies each builder field once, so later builder changes other than changes inside the
     * shared set do not reach this instance.
     */
    public MapArguments(Builder builder) {
        allowedBankBranches = builder.allowedBankBranches;
        clearExistingFilters = builder.clearExistingFilters;
        isBranchesShown = builder.isBranchesShown;
        mapCentre = builder.mapCentre;
        selectedLocationId = builder.selectedLocationId;
        denyMessage = builder.denyMessage;
        neverMessage = builder.neverMessage;
    }

    public HashSet<BankType> getAllowedBankBranches() {
        return allowedBankBranches;
    }

    public boolean isClearExistingFilters() {
        return clearExistingFilters;
    }

    public boolean isBranchesShown() {
        return isBranchesShown;
    }

    public LatLng getMapCentre() {
        return mapCentre;
    }

    public String getSelectedLocationId() {
        return selectedLocationId;
    }

    public SnackbarMessage getDenyMessage() {
        return denyMessage;
    }

    public SnackbarMessage getNeverMessage() {
        return neverMessage;
    }

    /**
     * A builder can be reused: each build call makes a new MapArguments from the values it holds
     * at that moment.
     */
    public static class Builder {
        private HashSet<BankType> allowedBankBranches;
        private boolean clearExistingFilters;
        private boolean isBranchesShown;
        private LatLng mapCentre;
        private String selectedLocationId;
        private SnackbarMessage denyMessage;
        private SnackbarMessage neverMessage;

        public Builder() {
        }

        public Builder allowedBankBranches(HashSet<BankType> val) {
            allowedBankBranches = val;
            return this;
        }

        public Builder clearExistingFilters(boolean val) {
            clearExistingFilters = val;
            return this;
        }

        public Builder isBranchesShown(boolean val) {
            isBranchesShown = val;
            return this;
        }

        public Builder mapCentre(LatLng val) {
            mapCentre = val;
            return this;
        }

        public Builder selectedLocationId(String val) {
            selectedLocationId = val;
            return this;
        }

        public Builder denyMessage(SnackbarMessage val) {
            denyMessage = val;
            return this;
        }

        public Builder neverMessage(SnackbarMessage val) {
            neverMessage = val;
            return this;
        }

        public MapArguments build() {
            return new MapArguments(this);
        }
    }
}
