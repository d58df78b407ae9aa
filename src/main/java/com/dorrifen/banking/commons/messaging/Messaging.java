/*
 * Static facade that hands each message to the MessagingProvider looked up from CommonsRegistry.
 */
package com.dorrifen.banking.commons.messaging;

import com.dorrifen.banking.commons.CommonsRegistry;

public final class Messaging {

    private static MessagingProvider provider;

    /** Hide utility class constructor. */
    private Messaging() {
        // constructor should not be visible
    }

    /**
     * The lookup runs on the first send only, and every later send reuses the cached provider.
     */
    private static MessagingProvider getProvider() {
        if (null == provider) {
            provider = CommonsRegistry.INSTANCE.lookup(MessagingProvider.class);
        }
        return provider;
    }

    public static void sendMessage(final String message) {
        getProvider().sendMessage(message);
    }

}
