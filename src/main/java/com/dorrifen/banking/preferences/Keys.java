/*
 * Enumerates the keys for the preferences key-value storage, each pairing a store name with a key
 * name that the Key interface exposes through getStore and getName.
 */
package com.dorrifen.banking.preferences;

import com.dorrifen.banking.commons.store.Key;

/**
 * Keys for the preferences key-value storage
 */
public enum Keys implements Key {

    INVALID("storename", "keyname"),
    SERVICE_FAMILY_LOGIN("WBC_Preferences", "service_family_login");

    /**
     * Both values are set once in the constructor and never reassigned.
     */
    private String storeName;
    private String keyName;

    Keys(String storeName, String keyName) {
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
