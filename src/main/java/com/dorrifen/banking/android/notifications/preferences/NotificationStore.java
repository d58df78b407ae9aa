package com.dorrifen.banking.android.notifications.preferences;

/**
 * Contains names of the stores used by the User Notifications feature.
 */
public interface NotificationStore {
    /**
     * Holds user settings and state for the feature.
     */
    public final static String NOTIFICATIONS = "org.dorrifen.bank.TravelNotifications";
    /**
     * Holds per-event records, such as which countries have already been notified.
     */
    public final static String NOTIFICATIONS_HISTORY = "org.dorrifen.bank.TravelNotificationsHistory";
}
