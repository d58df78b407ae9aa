package com.dorrifen.banking.location.model;

/**
 * The Enum LocationServiceType.
 */
public enum LocationServiceType {
    /** The Atm. */
    Atm("ATM"),
    /** The Branch. */
    Branch("Branch");
    
    private String displayName;
    
    LocationServiceType(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Find by display name.
     *
     * @param displayName the display name
     * @return the location service type
     */
    public static LocationServiceType findByDisplayName(String displayName) {
        // A null or unmatched name falls back to Branch, never null. Matching is exact and
        // case-sensitive, so "atm" resolves to Branch, not Atm.
        if (displayName != null) {
            for(LocationServiceType b : values()) {
                if (displayName.equals(b.getDisplayName())) {
                    return b;
                }
            }
        }
        return Branch;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Returns the display name, so string concatenation gives "ATM" rather than the constant
        // name "Atm".
        return displayName;
    }
    
}
