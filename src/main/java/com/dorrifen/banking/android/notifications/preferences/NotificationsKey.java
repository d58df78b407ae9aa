package com.dorrifen.banking.android.notifications.preferences;

import com.dorrifen.banking.commons.store.Key;

/**
 * Each constant pairs a store name with a key name. All of them live in the NOTIFICATIONS store,
 * apart from the per-country history keys.
 */
public enum NotificationsKey implements Key, NotificationStore{
    /**
     * Tracks whether or not a notification is in the process of being created for the user. This is
     * used to prevent duplicate notifications from being created and stored for a single event.
     */
    USER_TRAVEL_NOTIFICATIONS_PENDING(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.TravelNotificationsPending"),

    /**
     * Tracks whether or not the user has active Travel Notifications.
     */
    USER_TRAVEL_NOTIFICATIONS(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.TravelNotifications"),
    TRAVEL_NOTIFICATIONS_TIME_CREATED(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.TravelNotificationsTimeCreated"),
    TRAVEL_NOTIFICATIONS_LAST_SHOWN(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.TravelNotificationsLastShown"),


    /**
     * Read with a default of true, so a user who never set it counts as enabled.
     */
    USER_GLOBAL_ATM_NOTIFICATIONS(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.GlobalAtmNotifications"),

    /**
     * Tracks whether the user is using test data.
     */
    USE_TEST_DATA(NotificationStore.NOTIFICATIONS, "org.dorrifen.bank.user.NotificationsTestData");

    private String store;
    private String key;
    /**
     * Store and key are fixed per constant and never reassigned.
     */
    NotificationsKey(String store, String key) { this.store = store; this.key = key; }
    public String getStore() {
        return this.store;
    }

    public String getName() {
        return this.key;
    }
}
