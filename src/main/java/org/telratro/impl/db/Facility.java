package org.telratro.impl.db;

import android.database.Cursor;

/**
 * A row of the Facilities table (locator.db): a branch or ATM of one of the brands. A query may
 * select only some columns; the others stay null (0 for the coordinates).
 */
public class Facility extends MapObject {

    /**
     * The brands whose facilities are listed. The bank column holds the name in lower or upper
     * case.
     */
    public enum BRAND {
        STG, BOM, BSA, WBC
    }

    public final String bank;
    public final String name;
    public final String streetAddr;
    public final String suburb;
    public final String state;
    public final String postcode;

    private Facility(int id, double latitude, double longitude, String bank, String name,
                     String streetAddr, String suburb, String state, String postcode) {
        super(id, latitude, longitude);
        this.bank = bank;
        this.name = name;
        this.streetAddr = streetAddr;
        this.suburb = suburb;
        this.state = state;
        this.postcode = postcode;
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static Facility getInstance(Cursor cursor) {
        int id = cursor.getColumnIndex("id");
        int latitude = cursor.getColumnIndex("latitude");
        int longitude = cursor.getColumnIndex("longitude");
        return new Facility(id < 0 ? 0 : cursor.getInt(id),
                latitude < 0 ? 0 : cursor.getDouble(latitude),
                longitude < 0 ? 0 : cursor.getDouble(longitude),
                getString(cursor, "bank"), getString(cursor, "name"),
                getString(cursor, "streetAddr"), getString(cursor, "suburb"),
                getString(cursor, "state"), getString(cursor, "postcode"));
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
