package com.dorrifen.banking.android.commons.omniture.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * JSON representation of the values sent with every hit. The *Evar and *Prop values are slot
 * numbers written as text; evars, props and hierarchy map slot numbers (as text) to values.
 */
public class OmnitureCommonTrackingParams {

    /**
     * Application name, the first part of the app display name.
     */
    @JsonProperty("appName")
    private String appName;

    /**
     * Platform, the second part of the app display name.
     */
    @JsonProperty("platform")
    private String platform;

    /**
     * Brand, the first part of the app section and page names.
     */
    @JsonProperty("brand")
    private String brand;

    @JsonProperty("channel")
    private String channel;

    /**
     * Pattern of the tracking version prop; its "%@" take library version, build and app name.
     */
    @JsonProperty("omnitureVersion")
    private String omnitureVersion;

    /**
     * Pattern of the visitor id; its "%@" takes the measurement's id.
     */
    @JsonProperty("visitorID")
    private String visitorID;

    /**
     * Events sent with every hit.
     */
    @JsonProperty("globalEvents")
    private String globalEvents;

    @JsonProperty("platformEvar")
    private String platformEvar;

    @JsonProperty("brandEvar")
    private String brandEvar;

    @JsonProperty("eperienceEvar")
    private String eperienceEvar;

    @JsonProperty("appVersionEvar")
    private String appVersionEvar;

    @JsonProperty("timeEvar")
    private String timeEvar;

    @JsonProperty("connectionEvar")
    private String connectionEvar;

    @JsonProperty("trackingVersionProp")
    private String trackingVersionProp;

    @JsonProperty("plistVersionProp")
    private String plistVersionProp;

    /**
     * Experience name per device kind ("mobile").
     */
    @JsonProperty("experience")
    private Map<String, Object> experience;

    @JsonProperty("evars")
    private Map<String, Object> evars;

    @JsonProperty("props")
    private Map<String, Object> props;

    @JsonProperty("hierarchy")
    private Map<String, Object> hierarchy;

    public String getAppName() {
        return appName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getBrand() {
        return brand;
    }

    public String getChannel() {
        return channel;
    }

    public String getOmnitureVersion() {
        return omnitureVersion;
    }

    public String getVisitorID() {
        return visitorID;
    }

    public String getGlobalEvents() {
        return globalEvents;
    }

    public String getPlatformEvar() {
        return platformEvar;
    }

    public String getBrandEvar() {
        return brandEvar;
    }

    public String getEperienceEvar() {
        return eperienceEvar;
    }

    public String getAppVersionEvar() {
        return appVersionEvar;
    }

    public String getTimeEvar() {
        return timeEvar;
    }

    public String getConnectionEvar() {
        return connectionEvar;
    }

    public String getTrackingVersionProp() {
        return trackingVersionProp;
    }

    public String getPlistVersionProp() {
        return plistVersionProp;
    }

    public Map<String, Object> getExperience() {
        return experience;
    }

    public Map<String, Object> getEvars() {
        return evars;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public Map<String, Object> getHierarchy() {
        return hierarchy;
    }
}
