/*
 * Messaging provider with no delivery target: it only logs each message as a warning through the
 * Log facade.
 */
package com.dorrifen.banking.commons.messaging;

import com.dorrifen.banking.commons.logging.Log;

public class DefaultMessagingProvider implements MessagingProvider {

    private static final String TAG = DefaultMessagingProvider.class.getSimpleName();

    @Override
    public void sendMessage(final String message) {
        Log.warn(TAG, "No target for message: " + message);
    }

}
