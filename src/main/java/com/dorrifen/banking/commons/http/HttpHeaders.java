package com.dorrifen.banking.commons.http;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP header fields in insertion order, each name with all its values.
 */
public class HttpHeaders extends LinkedHashMap<String, Collection<String>> {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the first value of the named header, the name matched in any letter case, or null
     * if there is none.
     */
    public String getValue(final String name) {
        for (final Map.Entry<String, Collection<String>> entry : entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                final Iterator<String> values = entry.getValue().iterator();
                if (values.hasNext()) {
                    return values.next();
                }
            }
        }
        return null;
    }

}
