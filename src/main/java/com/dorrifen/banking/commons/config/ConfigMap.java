package com.dorrifen.banking.commons.config;

import java.util.HashMap;

/**
 * Configuration values keyed by parameter name. A list parameter is held as its items joined
 * with {@link ConfigDefaultHandler#LIST_DELIMITER}.
 */
public class ConfigMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Replaces the whole content of this map with the content of the other one, so the map then
     * holds exactly the parameters of the last loaded document.
     */
    public synchronized void copyFrom(final ConfigMap other) {
        clear();
        putAll(other);
    }

}
