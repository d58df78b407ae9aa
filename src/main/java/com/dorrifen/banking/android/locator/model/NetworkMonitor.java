/*
 * Callback fired when network connectivity comes back.
 */
package com.dorrifen.banking.android.locator.model;

public interface NetworkMonitor {
    public void onNetworkReconnected();
}
