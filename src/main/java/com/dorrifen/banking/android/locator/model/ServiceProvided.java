/*
 * Value object for one service a location offers, with its id, filter category, display name and a
 * flag marking it as a business service.
 */
package com.dorrifen.banking.android.locator.model;

public class ServiceProvided {
    private int id;
    private LocatorFilterType locatorFilterType;
    private String name;
    private boolean isBusinessService;

    public ServiceProvided(int id, LocatorFilterType locatorFilterType, String name, boolean isBusinessService) {
        this.id = id;
        this.locatorFilterType = locatorFilterType;
        this.name = name;
        this.isBusinessService = isBusinessService;
    }

    public int getId() {
        return id;
    }

    public LocatorFilterType getLocatorFilterType() {
        return locatorFilterType;
    }

    public String getName() {
        return name;
    }

    public boolean isBusinessService() {
        return isBusinessService;
    }
}
