/*
 * Tracks when notifications were last shown and decides whether a notification is still muted,
 * storing each time as epoch milliseconds in Preferences. The travel and global ATM checks share
 * one private rule. A stored time within seven whole days of now mutes the notification. An older
 * one is cleared, so later checks treat it as never shown.
 */
package com.dorrifen.banking.android.notifications;

import android.support.annotation.VisibleForTesting;

import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.store.Key;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationHistory {

    @VisibleForTesting
    static final int TRAVEL_NOTIFICATION_MUTE_DURATION = 7;
    @VisibleForTesting
    static final int GLOBAL_ATM_NOTIFICATION_MUTE_DURATION = 7;

    private NotificationHistory() {}

    // Records the time of the notification event stored under the given key
    public static void updateEvent(final Calendar now, Key key) {
        Preferences.setValue(key, now.getTimeInMillis());
    }

    public static boolean isTravelNotificationMuted() {
        final Calendar now = Calendar.getInstance(new Locale("en", "AU"));
        return isNotificationMuted(now, NotificationsKey.TRAVEL_NOTIFICATIONS_LAST_SHOWN, TRAVEL_NOTIFICATION_MUTE_DURATION);
    }

    public static void updateTravelNotificationEvent() {
        final Calendar now = Calendar.getInstance(new Locale("en", "AU"));
        Preferences.setValue(NotificationsKey.TRAVEL_NOTIFICATIONS_LAST_SHOWN, now.getTimeInMillis());
    }

    public static void clearTravelNotificationEvent() {
        Preferences.clearValue(NotificationsKey.TRAVEL_NOTIFICATIONS_LAST_SHOWN);
    }

    public static boolean isGlobalAtmNotificationMuted(Calendar now, Key key) {
        return NotificationHistory.isNotificationMuted(now, key, GLOBAL_ATM_NOTIFICATION_MUTE_DURATION);
    }

    private static boolean isNotificationMuted(final Calendar now, Key key, long muteDuration) {
        boolean muted = false;

        // A stored value of 0, the default for a missing key, means no event was recorded, so the
        // notification is not muted.
        final long epoch = Preferences.getValue(key, 0L);
        if (epoch != 0) {
            final Calendar then = GregorianCalendar.getInstance();
            then.setTimeInMillis(epoch);
            // The day count is truncated and taken as an absolute gap: 7 days 23 hours gives 7 and
            // stays muted, while 8 days gives 8, which unmutes and clears the key; a stored time
            // in the future mutes the same way.
            final long days = NotificationHistory.getCalendarDifference(now, then, TimeUnit.DAYS);
            if (days <= muteDuration) {
                muted = true;
            }
            else {
                Preferences.clearValue(key);
            }
        }

        return muted;
    }

    /**
     * The order of start and end does not matter, and the result is rounded down to whole units by
     * TimeUnit.convert.
     */
    public static long getCalendarDifference(Calendar start, Calendar end, TimeUnit diffUnit) {
        final long diffInMillis = Math.abs(end.getTimeInMillis() - start.getTimeInMillis());
        return diffUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

}
