/*
 * Reports when connectivity comes back. onResume registers a receiver for connectivity broadcasts
 * and onPause unregisters it, so the two calls must come in pairs. The receiver keeps the last
 * known state and calls the listener only when it changes from disconnected to connected.
 */
package com.dorrifen.banking.android.locator.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorrifen.banking.android.commons.util.NetworkCheck;

public class NetworkHelper {

    private Context context;
    private NetworkStatusListener statusListener;
    private Boolean isNetworkEnabled;

    public NetworkHelper(Context ctx, NetworkStatusListener listener) {
        context = ctx;
        statusListener = listener;
    }

    BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The state is null right after onResume, so the first broadcast only records the
            // current state and never fires the listener.
            Boolean previousState = isNetworkEnabled;

            isNetworkEnabled = NetworkCheck.isConnectedToNetwork(ctx);

            if (previousState != null && isNetworkEnabled && !previousState) {
                statusListener.onNetworkReconnected();
            }
        }
    };

    public void onResume() {
        isNetworkEnabled = null;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStatusReceiver, filter);
    }

    public void onPause() {
        context.unregisterReceiver(networkStatusReceiver);
    }

    public interface NetworkStatusListener {
        void onNetworkReconnected();
    }
}
