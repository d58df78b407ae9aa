package org.telratro.impl.db;

/**
 * A row of the suburb table (suburbs.db).
 */
public class Suburb extends MapObject {

    public final String name;
    public final String state;
    public final String postcode;

    public Suburb(int id, double latitude, double longitude, String name, String state,
                  String postcode) {
        super(id, latitude, longitude);
        this.name = name;
        this.state = state;
        this.postcode = postcode;
    }
}
