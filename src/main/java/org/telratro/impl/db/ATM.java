package org.telratro.impl.db;

/**
 * A row of the Atms table (atms.db), or an ATM-type row of the Branches table (branches.db).
 * Columns a query did not select are null.
 */
public class ATM extends MapObject {

    public final String bank;
    public final String name;
    public final String streetAddr;
    public final String suburb;
    public final String state;
    public final String postcode;
    public final String acceptsDeposits;
    public final String access24Hours;
    public final String audio;
    public final String disabledAccess;
    public final String offSite;
    public final String openingHours;
    public final String services;
    public final int parentFacilityId;

    public ATM(int id, double latitude, double longitude, String bank, String name,
               String streetAddr, String suburb, String state, String postcode,
               String acceptsDeposits, String access24Hours, String audio, String disabledAccess,
               String offSite, String openingHours, int parentFacilityId) {
        this(id, latitude, longitude, bank, name, streetAddr, suburb, state, postcode,
                acceptsDeposits, access24Hours, audio, disabledAccess, offSite, openingHours, null,
                parentFacilityId);
    }

    public ATM(int id, double latitude, double longitude, String bank, String name,
               String streetAddr, String suburb, String state, String postcode,
               String acceptsDeposits, String access24Hours, String audio, String disabledAccess,
               String offSite, String openingHours, String services, int parentFacilityId) {
        super(id, latitude, longitude);
        this.bank = bank;
        this.name = name;
        this.streetAddr = streetAddr;
        this.suburb = suburb;
        this.state = state;
        this.postcode = postcode;
        this.acceptsDeposits = acceptsDeposits;
        this.access24Hours = access24Hours;
        this.audio = audio;
        this.disabledAccess = disabledAccess;
        this.offSite = offSite;
        this.openingHours = openingHours;
        this.services = services;
        this.parentFacilityId = parentFacilityId;
    }
}
