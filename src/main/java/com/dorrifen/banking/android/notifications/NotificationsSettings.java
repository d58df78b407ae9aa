/*
 * Intent extra keys that mark a launch as coming from a notification and carry its context string.
 */
package com.dorrifen.banking.android.notifications;

public class NotificationsSettings {

    // Intent based notifications
    public static final String NOTIFICATION_INTENT  = "org.dorrifen.bank.NotificationIntent";
    public static final String NOTIFICATION_CONTEXT = "org.dorrifen.bank.NotificationContext";

}
