/*
 * Starts GlobalAtmNotificationService when a broadcast arrives while global ATM notifications are
 * enabled and airplane mode is off. The preference is read with true as its default, and the
 * airplane state comes from the service's static helper. When airplane mode is on or the feature
 * is disabled, the broadcast is only logged and nothing is started.
 */
package com.dorrifen.banking.android.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.android.notifications.service.GlobalAtmNotificationService;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;

public class GlobalAtmDetectionReceiver extends BroadcastReceiver {
    private static final String TAG = GlobalAtmDetectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isEnabled = Preferences.getValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, true);
        boolean isOn = GlobalAtmNotificationService.isAirplaneModeOn(context);
        Log.debug(TAG, "Service state changed. IsAirplaneModeOn " + isOn);
        // When airplane is switched off start the service to check ATM notifications.
        if (isEnabled && !isOn) {
            context.startService(new Intent(context, GlobalAtmNotificationService.class));
        }
    }
}
