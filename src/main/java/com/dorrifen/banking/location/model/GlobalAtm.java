/*
 * Adapts an ATM record from a second backend to the same Location interface that DomesticLocation
 * implements. Jackson binds it from snake_case keys into nested address, details, opening-hours,
 * custom-info and distance objects. Text getters read through the nested objects and fall back to
 * an empty string when the nested object is missing. The BSB is always null, and the location type
 * and ATM flag are fixed. The single service is created on first request as an anonymous
 * LocationService that reads this record's opening hours on each call.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GlobalAtm implements Location {

    @JsonProperty("address")
    private Address address;

    @JsonProperty("categories")
    private List<String> categories;

    /**
     * Both timestamps are kept as the strings delivered, not parsed.
     */
    @JsonProperty("create_timestamp")
    private String createTimestamp;

    @JsonProperty("custom_info")
    private CustomInfo customInfo;

    @JsonProperty("details")
    private Details details;

    @JsonProperty("distance")
    private Distance distance;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("loc_id")
    private String locId;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("opening_hours")
    private OpeningHours openingHours;

    @JsonProperty("update_timestamp")
    private String updateTimestamp;

    /**
     * Holds the one-element list built by getServices; it is not bound by Jackson, and once set it
     * is reused for every later call.
     */
    private List<LocationService> lazyLoadedServices;

    @Override
    public String getLocationId() {
        return locId;
    }

    @Override
    public String getName() {
        // Returns an empty string only when the details object is missing; if details exists but
        // has no location_name, the result is null.
        return (details != null) ? details.locationName : "";
    }

    @Override
    public String getStreet() {
        // The same fallback applies to all four address getters: a missing address gives "", while
        // a missing field inside it gives null.
        return (address != null) ? address.streetAddress : "";
    }

    @Override
    public String getSuburb() {
        return (address != null) ? address.town : "";
    }

    @Override
    public String getState() {
        return (address != null) ? address.state : "";
    }

    @Override
    public String getPostcode() {
        return (address != null) ? address.postalCode : "";
    }

    @Override
    public String getBsb() {
        // This record type carries no BSB, so null is returned unconditionally rather than an
        // empty string.
        return null;
    }

    @Override
    public String getBrandCode() {
        // Uses the first category as the brand code, or null when the list is missing or empty.
        // For categories ["a","b"] it returns "a" and ignores the rest.
        return (categories == null || categories.size() == 0) ? null : categories.get(0);
    }

    @Override
    public String getPhoneNumber() {
        // Follows the same rule as getName: "" without details, and null when details lacks phone.
        return (details != null) ? details.phone : "";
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
        //If an Atm backend data entry exists => Atm exists (in this backend design/model)
        return true;
    }

    @Override
    public LocationType getLocationType() {
        // The type is fixed whatever the categories or details say, in line with hasAtm returning
        // true.
        return LocationType.Atm;
    }

    @Override
    public List<? extends LocationService> getServices() {
        // The list is built once per instance and then returned unchanged, so every caller gets
        // the same single service object.
        if (lazyLoadedServices != null) {
            return lazyLoadedServices;
        } else {
            lazyLoadedServices = new ArrayList<>(1);
            // An anonymous inner class rather than a copy: it keeps a reference to this GlobalAtm
            // and reads openingHours at call time. Each of its hour getters therefore returns null
            // when the record had no opening_hours object.
            lazyLoadedServices.add(new LocationService() {
                @Override
                public LocationServiceType getServiceType() {
                    return LocationServiceType.Atm;
                }

                @Override
                public String getServiceProviderId() {
                    // This backend supplies no provider id for the ATM service.
                    return null;
                }

                @Override
                public String getMondayOpenTime() {
                    return (openingHours != null) ? openingHours.mondayOpen : null;
                }

                @Override
                public String getMondayCloseTime() {
                    return (openingHours != null) ? openingHours.mondayClose : null;
                }

                @Override
                public String getTuesdayOpenTime() {
                    return (openingHours != null) ? openingHours.tuesdayOpen : null;
                }

                @Override
                public String getTuesdayCloseTime() {
                    return (openingHours != null) ? openingHours.tuesdayClose : null;
                }

                @Override
                public String getWednesdayOpenTime() {
                    return (openingHours != null) ? openingHours.wednesdayOpen : null;
                }

                @Override
                public String getWednesdayCloseTime() {
                    return (openingHours != null) ? openingHours.wednesdayClose : null;
                }

                @Override
                public String getThursdayOpenTime() {
                    return (openingHours != null) ? openingHours.thursdayOpen : null;
                }

                @Override
                public String getThursdayCloseTime() {
                    return (openingHours != null) ? openingHours.thursdayClose : null;
                }

                @Override
                public String getFridayOpenTime() {
                    return (openingHours != null) ? openingHours.fridayOpen : null;
                }

                @Override
                public String getFridayCloseTime() {
                    return (openingHours != null) ? openingHours.fridayClose : null;
                }

                @Override
                public String getSaturdayOpenTime() {
                    return (openingHours != null) ? openingHours.saturdayOpen : null;
                }

                @Override
                public String getSaturdayCloseTime() {
                    return (openingHours != null) ? openingHours.saturdayClose : null;
                }

                @Override
                public String getSundayOpenTime() {
                    return (openingHours != null) ? openingHours.sundayOpen : null;
                }

                @Override
                public String getSundayCloseTime() {
                    return (openingHours != null) ? openingHours.sundayClose : null;
                }

                @Override
                public String getOperatingHoursComment() {
                    // The abbreviated opening-hours text serves as the operating-hours comment,
                    // which DomesticLocationService reads from its own key.
                    return (openingHours != null) ? openingHours.abbrOpeningHours : null;
                }

                // Returns a fresh empty list on every call, so a caller that adds to it affects
                // nothing else.
                @Override
                public List<? extends LocationServiceProvided> getServicesProvided() {
                    //The ATM data does not define this attribute.
                    return new ArrayList<>();
                }
            });
            return lazyLoadedServices;
        }
    }

    @Override
    public LocationService getService(LocationServiceType type) {
        // Only the ATM type has a service here, so any other type, including null, yields null.
        // Asking for Atm builds the list on first use if needed.
        return (type == LocationServiceType.Atm) ? getServices().get(0) : null;
    }

    /**
     * Binds the twenty-five numbered custom_value keys, 1 through 25, each as a plain string.
     */
    private static class CustomInfo implements Serializable{

        @JsonProperty("custom_value_1")
        private String customValue1;

        @JsonProperty("custom_value_10")
        private String customValue10;

        @JsonProperty("custom_value_11")
        private String customValue11;

        @JsonProperty("custom_value_12")
        private String customValue12;

        @JsonProperty("custom_value_13")
        private String customValue13;

        @JsonProperty("custom_value_14")
        private String customValue14;

        @JsonProperty("custom_value_15")
        private String customValue15;

        @JsonProperty("custom_value_16")
        private String customValue16;

        @JsonProperty("custom_value_17")
        private String customValue17;

        @JsonProperty("custom_value_18")
        private String customValue18;

        @JsonProperty("custom_value_19")
        private String customValue19;

        @JsonProperty("custom_value_2")
        private String customValue2;

        @JsonProperty("custom_value_20")
        private String customValue20;

        @JsonProperty("custom_value_21")
        private String customValue21;

        @JsonProperty("custom_value_22")
        private String customValue22;

        @JsonProperty("custom_value_23")
        private String customValue23;

        @JsonProperty("custom_value_24")
        private String customValue24;

        @JsonProperty("custom_value_25")
        private String customValue25;

        @JsonProperty("custom_value_3")
        private String customValue3;

        @JsonProperty("custom_value_4")
        private String customValue4;

        @JsonProperty("custom_value_5")
        private String customValue5;

        @JsonProperty("custom_value_6")
        private String customValue6;

        @JsonProperty("custom_value_7")
        private String customValue7;

        @JsonProperty("custom_value_8")
        private String customValue8;

        @JsonProperty("custom_value_9")
        private String customValue9;
    }

    /**
     * Contact details; getName and getPhoneNumber read locationName and phone from here.
     */
    private static class Details implements Serializable{

        @JsonProperty("contact_email")
        private String contactEmail;

        @JsonProperty("contact_name")
        private String contactName;

        @JsonProperty("fax")
        private String fax;

        @JsonProperty("location_name")
        private String locationName;

        @JsonProperty("phone")
        private String phone;

    }

    /**
     * Postal address; town is what getSuburb returns, and postal_code feeds getPostcode.
     */
    private static class Address implements Serializable{

        @JsonProperty("country")
        private String country;

        @JsonProperty("postal_code")
        private String postalCode;

        @JsonProperty("shop_unit")
        private String shopUnit;

        @JsonProperty("state")
        private String state;

        @JsonProperty("street_address")
        private String streetAddress;

        @JsonProperty("town")
        private String town;
    }

    /**
     * Per-day open and close strings used by the generated ATM service, plus the abbreviated
     * summary it reports as the operating-hours comment.
     */
    private static class OpeningHours implements Serializable{

        @JsonProperty("abbr_opening_hours")
        private String abbrOpeningHours;

        @JsonProperty("friday_close")
        private String fridayClose;

        @JsonProperty("friday_open")
        private String fridayOpen;

        @JsonProperty("monday_close")
        private String mondayClose;

        @JsonProperty("monday_open")
        private String mondayOpen;

        /**
         * The JSON key open24x7 binds to a differently named field and is kept as a string rather
         * than a boolean.
         */
        @JsonProperty("open24x7")
        private String openAllHours;

        @JsonProperty("saturday_close")
        private String saturdayClose;

        @JsonProperty("saturday_open")
        private String saturdayOpen;

        @JsonProperty("sunday_close")
        private String sundayClose;

        @JsonProperty("sunday_open")
        private String sundayOpen;

        @JsonProperty("thursday_close")
        private String thursdayClose;

        @JsonProperty("thursday_open")
        private String thursdayOpen;

        @JsonProperty("tuesday_close")
        private String tuesdayClose;

        @JsonProperty("tuesday_open")
        private String tuesdayOpen;

        @JsonProperty("wednesday_close")
        private String wednesdayClose;

        @JsonProperty("wednesday_open")
        private String wednesdayOpen;
    }

    /**
     * Both units are bound separately from the response, and neither is computed from the other.
     */
    private static class Distance implements Serializable{

        @JsonProperty("km")
        private double km;

        @JsonProperty("miles")
        private double miles;
    }
}
