package org.telratro.impl.db;

/**
 * A Branch-type row of the Branches table (branches.db). Columns a query did not select are null.
 */
public class Branch extends MapObject {

    public final String bsb;
    public final String bank;
    public final String name;
    public final String streetAddr;
    public final String suburb;
    public final String state;
    public final String postcode;
    public final String openingHours;
    public final String services;

    public Branch(int id, double latitude, double longitude, String bsb, String bank, String name,
                  String streetAddr, String suburb, String state, String postcode,
                  String openingHours, String services) {
        super(id, latitude, longitude);
        this.bsb = bsb;
        this.bank = bank;
        this.name = name;
        this.streetAddr = streetAddr;
        this.suburb = suburb;
        this.state = state;
        this.postcode = postcode;
        this.openingHours = openingHours;
        this.services = services;
    }
}
