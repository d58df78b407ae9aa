/*
 * Fixed preference keys that record whether the ATM and branch layers are enabled.
 */
package com.dorrifen.banking.android.locator.store;

import com.dorrifen.banking.commons.store.Key;

public enum LocatorKey implements Key {
    /**
     * Both keys live in one store and differ only by key name.
     */
    ATM_STORAGE("WBC_Preferences", "LOCATOR-ATM_ENABLED"),
    BRANCH_STORAGE("WBC_Preferences", "LOCATOR-BRANCH_ENABLED");

    private String storeName;
    private String keyName;

    LocatorKey(String storeName, String keyName) {
        this.storeName = storeName;
        this.keyName = keyName;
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
