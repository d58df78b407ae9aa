/*
 * Enum implementation of Key; each constant passes its store name first and key name second, and
 * the two getters return them unchanged.
 */
package com.dorrifen.banking.commons.store;

public enum Keys implements Key {
    INVALID("storename", "keyname");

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
