package com.dorrifen.banking.android.commons.omniture.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON representation of the Omniture configuration asset (OmnitureConfig.json).
 */
public class OmniConfig {

    /**
     * Version of the tracking configuration, sent in the plist version prop.
     */
    @JsonProperty("plistVersion")
    private String plistVersion;

    @JsonProperty("omnitureSetup")
    private OmnitureSetup omnitureSetup;

    @JsonProperty("omnitureCommonTrackingParams")
    private OmnitureCommonTrackingParams omnitureCommonTrackingParams;

    @JsonProperty("omnitureCommonPerScreenParams")
    private OmnitureCommonPerScreenParams omnitureCommonPerScreenParams;

    @JsonProperty("accessibilityEnable")
    private AccessibilityEnable accessibilityEnable;

    public String getPlistVersion() {
        return plistVersion;
    }

    public OmnitureSetup getOmnitureSetup() {
        return omnitureSetup;
    }

    public OmnitureCommonTrackingParams getOmnitureCommonTrackingParams() {
        return omnitureCommonTrackingParams;
    }

    public OmnitureCommonPerScreenParams getOmnitureCommonPerScreenParams() {
        return omnitureCommonPerScreenParams;
    }

    public AccessibilityEnable getAccessibilityEnable() {
        return accessibilityEnable;
    }
}
