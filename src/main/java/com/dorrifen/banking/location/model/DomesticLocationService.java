/*
 * One service offered at a domestic location, bound by Jackson from camelCase keys. It holds
 * opening and closing strings for each weekday, a free-text hours comment, a provider id, a type
 * name and a list of provided services. Times are kept as the strings delivered and returned
 * unparsed. DomesticLocation keys its service map by the type resolved here.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class DomesticLocationService implements LocationService, Serializable{

    @JsonProperty("fridayCloseTime")
    private String fridayCloseTime;

    @JsonProperty("fridayOpenTime")
    private String fridayOpenTime;

    @JsonProperty("mondayCloseTime")
    private String mondayCloseTime;

    @JsonProperty("mondayOpenTime")
    private String mondayOpenTime;

    @JsonProperty("operatingHoursComment")
    private String operatingHoursComment;

    @JsonProperty("saturdayCloseTime")
    private String saturdayCloseTime;

    @JsonProperty("saturdayOpenTime")
    private String saturdayOpenTime;

    @JsonProperty("serviceProviderId")
    private String serviceProviderId;

    /**
     * The JSON key "services" at this level lands in this list of ServiceType entries. It is
     * distinct from the location-level "services" key, which holds DomesticLocationService
     * objects.
     */
    @JsonProperty("services")
    private List<ServiceType> serviceTypes;

    @JsonProperty("sundayCloseTime")
    private String sundayCloseTime;

    @JsonProperty("sundayOpenTime")
    private String sundayOpenTime;

    @JsonProperty("thursdayCloseTime")
    private String thursdayCloseTime;

    @JsonProperty("thursdayOpenTime")
    private String thursdayOpenTime;

    @JsonProperty("tuesdayCloseTime")
    private String tuesdayCloseTime;

    @JsonProperty("tuesdayOpenTime")
    private String tuesdayOpenTime;

    /**
     * Raw display name of the service, which only getServiceType interprets.
     */
    @JsonProperty("type")
    private String type;

    @JsonProperty("wednesdayCloseTime")
    private String wednesdayCloseTime;

    @JsonProperty("wednesdayOpenTime")
    private String wednesdayOpenTime;

    @Override
    public LocationServiceType getServiceType() {
        // Looked up through LocationServiceType.findByDisplayName on each call. DomesticLocation
        // uses the result as its map key, so its ATM detection depends on this name matching the
        // ATM display name.
        return LocationServiceType.findByDisplayName(type);
    }

    @Override
    public String getServiceProviderId() {
        return serviceProviderId;
    }

    @Override
    public String getMondayOpenTime() {
        return mondayOpenTime;
    }

    @Override
    public String getMondayCloseTime() {
        return mondayCloseTime;
    }

    @Override
    public String getTuesdayOpenTime() {
        return tuesdayOpenTime;
    }

    @Override
    public String getTuesdayCloseTime() {
        return tuesdayCloseTime;
    }

    @Override
    public String getWednesdayOpenTime() {
        return wednesdayOpenTime;
    }

    @Override
    public String getWednesdayCloseTime() {
        return wednesdayCloseTime;
    }

    @Override
    public String getThursdayOpenTime() {
        return thursdayOpenTime;
    }

    @Override
    public String getThursdayCloseTime() {
        return thursdayCloseTime;
    }

    @Override
    public String getFridayOpenTime() {
        return fridayOpenTime;
    }

    @Override
    public String getFridayCloseTime() {
        return fridayCloseTime;
    }

    @Override
    public String getSaturdayOpenTime() {
        return saturdayOpenTime;
    }

    @Override
    public String getSaturdayCloseTime() {
        return saturdayCloseTime;
    }

    @Override
    public String getSundayOpenTime() {
        return sundayOpenTime;
    }

    @Override
    public String getSundayCloseTime() {
        return sundayCloseTime;
    }

    @Override
    public List<? extends LocationServiceProvided> getServicesProvided() {
        // Returns the stored list itself, which is null when the "services" key was missing.
        return serviceTypes;
    }

    @Override
    public String getOperatingHoursComment() {
        return operatingHoursComment;
    }

    /**
     * A provided service's name, numeric type id and link. Being private, it is seen by callers
     * only through LocationServiceProvided, and Jackson fills its fields from the annotations.
     */
    private static class ServiceType implements LocationServiceProvided, Serializable {
        @JsonProperty("serviceName")
        private String serviceName;

        /**
         * Stays 0 when serviceTypeId is absent from the entry.
         */
        @JsonProperty("serviceTypeId")
        private int serviceTypeId;

        @JsonProperty("serviceUrl")
        private String serviceUrl;

        @Override
        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String getServiceUrl() {
            return serviceUrl;
        }

        @Override
        public int getServiceTypeId() {
            return serviceTypeId;
        }
    }
}
