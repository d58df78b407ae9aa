/*
 * Callback telling a listener that data arrived and whether it was refreshed.
 */
package org.telratro.morrello.proxy;

public interface OnDataReceivedListener {
    
    void onDataReceived(boolean isDataRefreshed);
}
