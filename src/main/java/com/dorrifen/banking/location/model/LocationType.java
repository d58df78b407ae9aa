package com.dorrifen.banking.location.model;

/**
 * The Enum LocationType.
 */
public enum LocationType {
    
    /** The Atm. */
    Atm("ATM"),
    /** The Branch. */
    Branch("Branch");
    
    private String displayName;
    
    LocationType(String displayName) {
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
     * @return the location type
     */
    public static LocationType findByDisplayName(String displayName) {
        // A null or unknown name yields Branch, never null. The comparison is case-sensitive, so a
        // lower-case "atm" also yields Branch.
        if (displayName != null) {
            for(LocationType b : values()) {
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
        // Prints the display name, not the constant name: Atm prints as "ATM".
        return displayName;
    }
    
}
