/*
 * Sends an in-process broadcast with action ACTION_FINISH_ACTIVITY through LocalBroadcastManager,
 * so only receivers registered in this app for that action get it; the private constructor blocks
 * instances.
 */
package com.dorrifen.banking.android.commons.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastEvent {

    public static final String ACTION_FINISH_ACTIVITY = "com.dorrifen.finish.activity";

    private BroadcastEvent() {}

    public static void sendFinishActivityBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISH_ACTIVITY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
