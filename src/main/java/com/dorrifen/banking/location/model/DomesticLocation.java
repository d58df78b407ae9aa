/*
 * A domestic location bound by Jackson from camelCase keys and exposed through the Location
 * interface. Most getters return the stored field as is. The location type and each service's type
 * are resolved from display-name strings. ATM presence and per-type service lookups go through a
 * map of services that is built on first use.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomesticLocation implements Location {

    @JsonProperty("brandCode")
    private String brandCode;

    @JsonProperty("brandName")
    private String brandName;

    @JsonProperty("bsb")
    private String bsb;

    @JsonProperty("country")
    private String country;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("locationId")
    private String locationId;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("markerPointId")
    private String markerPointId;

    @JsonProperty("maxZoomLevel")
    private int maxZoomLevel;

    @JsonProperty("minZoomLevel")
    private int minZoomLevel;

    @JsonProperty("name")
    private String name;

    @JsonProperty("phoneNumber")
    private String phoneNumber;

    @JsonProperty("postcode")
    private String postcode;

    @JsonProperty("serviceProviderTypeName")
    private String serviceProviderTypeName;

    /**
     * Raw service entries in response order; getServices returns this list itself, so it is null
     * when the key is missing.
     */
    @JsonProperty("services")
    private List<DomesticLocationService> services;

    @JsonProperty("state")
    private String state;

    @JsonProperty("streetAddress")
    private String streetAddress;

    @JsonProperty("suburb")
    private String suburb;

    /**
     * Built lazily by getServicesMap and never rebuilt; with no annotation and no accessor,
     * Jackson's default visibility does not bind it.
     */
    private Map<LocationServiceType, DomesticLocationService> lazyLoadedServicesMap;

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getStreet() {
        return streetAddress;
    }

    @Override
    public String getSuburb() {
        return suburb;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    @Override
    public String getBsb() {
        return bsb;
    }

    @Override
    public String getBrandCode() {
        return brandCode;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean hasAtm() {
        // True only when some service resolves to LocationServiceType.Atm; the first call builds
        // the service map.
        return getServicesMap().containsKey(LocationServiceType.Atm);
    }

    @Override
    public LocationType getLocationType() {
        // Resolved from the stored type name on every call rather than cached.
        return LocationType.findByDisplayName(serviceProviderTypeName);
    }

    @Override
    public List<? extends LocationService> getServices() {
        return services;
    }

    @Override
    public LocationService getService(LocationServiceType type) {
        return getServicesMap().get(type);
    }

    /**
     * Builds the map once, keyed by each service's resolved type. When two services resolve to the
     * same type, the later one in the list replaces the earlier. A null services list gives an
     * empty map, so hasAtm is false and getService yields null.
     */
    private Map<LocationServiceType, DomesticLocationService> getServicesMap() {
        if (lazyLoadedServicesMap != null) {
            return lazyLoadedServicesMap;
        } else {
            lazyLoadedServicesMap = new HashMap<>();
            if( services != null) {
                for (DomesticLocationService ls : services) {
                    lazyLoadedServicesMap.put(ls.getServiceType(), ls);
                }
            }
            return lazyLoadedServicesMap;
        }
    }
}
