package com.dorrifen.banking.android.commons.omniture.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * JSON representation of the props sent with every screen, slot number (as text) to value.
 */
public class OmnitureCommonPerScreenParams {

    @JsonProperty("props")
    private Map<String, Object> props;

    public Map<String, Object> getProps() {
        return props;
    }
}
