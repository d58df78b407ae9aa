/*
 * Builds the store key for one country's global ATM history. Its name is a fixed prefix plus the
 * country code, and every key belongs to the notifications history store.
 */
package com.dorrifen.banking.android.notifications.preferences;

import com.dorrifen.banking.commons.store.Key;

/**
 * Track when Global ATM notifications have been raised.
 */
public class GlobalAtmNotificationKey implements Key, NotificationStore {

    private static final String PREFIX = "org.dorrifen.bank.event.GlobalAtmNotification.";
    private String key;

    public GlobalAtmNotificationKey(String countryCode) {
        key = PREFIX + countryCode;
    }

    @Override
    public String getStore() {
        return NOTIFICATIONS_HISTORY;
    }

    @Override
    public String getName() {
        return key;
    }
}
