/*
 * On each broadcast it receives, asks TravelNotificationsHelper to refresh travel notifications if
 * required and then to re-register geofences if the device restarted, in that order. The log text
 * refers to the lockscreen being activated.
 */
package com.dorrifen.banking.android.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrifen.banking.android.notifications.geofence.TravelNotificationsHelper;

public class TravelNotificationsRestartReceiver extends BroadcastReceiver {

    protected static final String TAG = "geofence-reregister";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "The user has activated their lockscreen.");

        TravelNotificationsHelper.INSTANCE.updateTravelNotificationsIfRequired(context);
        // Check if the device restarted and if so, re-register the geofences.
        TravelNotificationsHelper.INSTANCE.checkIfDeviceRestarted(context);
    }
}
