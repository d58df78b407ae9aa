package com.dorrifen.banking.location.model;

import java.io.Serializable;
import java.util.List;

/**
 * A place the locator shows: a domestic branch or ATM, or a partner ATM abroad. Passed between
 * screens as a Serializable extra.
 */
public interface Location extends Serializable {

    String getLocationId();

    String getName();

    String getStreet();

    String getSuburb();

    String getState();

    String getPostcode();

    String getBsb();

    String getBrandCode();

    String getPhoneNumber();

    double getLatitude();

    double getLongitude();

    boolean hasAtm();

    LocationType getLocationType();

    List<? extends LocationService> getServices();

    LocationService getService(LocationServiceType type);
}
