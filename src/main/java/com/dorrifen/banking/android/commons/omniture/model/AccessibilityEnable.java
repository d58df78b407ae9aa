package com.dorrifen.banking.android.commons.omniture.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * JSON representation of the props sent while the device is in accessibility mode, slot number (as text) to value.
 */
public class AccessibilityEnable {

    @JsonProperty("props")
    private Map<String, Object> props;

    public Map<String, Object> getProps() {
        return props;
    }
}
