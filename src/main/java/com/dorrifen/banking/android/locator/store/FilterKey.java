/*
 * Builds a per-filter preference key, stored in the same store as LocatorKey.
 */
package com.dorrifen.banking.android.locator.store;

import com.dorrifen.banking.commons.store.Key;

public class FilterKey implements Key {
    private String storeName = "WBC_Preferences";
    private static final String PREFIX = "LOCATOR-FILTER-";
    private String keyName;

    /**
     * The numeric id is appended to the prefix; for example, 7 gives "LOCATOR-FILTER-7".
     */
    public FilterKey(int key) {
        keyName = PREFIX + key;
    }

    @Override
    public String getStore() {
        return storeName;
    }

    @Override
    public String getName() {
        return keyName;
    }
}
