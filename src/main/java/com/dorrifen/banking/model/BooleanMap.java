package com.dorrifen.banking.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;

/**
 * Simple map that contains key value pair of featureId value and whether the bank or element
 * is enabled or not.
 */
public class BooleanMap extends HashMap<String, Boolean> {

    /**
     * Method to get the boolean value for the given key
     * @param key - key of the map
     * @return boolean value mapped to the key
     */
    public Boolean getBoolean(String key) {
        // Returns null when the feature id has no entry, so callers must handle null and not only
        // true or false.
        return get(key);
    }

    /**
     * Method to set the boolean value for the given featureId
     * @param featureId - entitlement featureId
     * @param value - true, false or null as string value
     */
    @JsonAnySetter
    public void setBoolean(String featureId, String value) {
        // Boolean.valueOf is true only for "true" in any case, so null or any other text is stored
        // as false.
        put(featureId, Boolean.valueOf(value));
    }

}
