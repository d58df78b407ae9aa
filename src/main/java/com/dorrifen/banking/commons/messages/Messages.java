/*
 * Static facade that returns display messages from the MessagesProvider found in CommonsRegistry,
 * passing ids and arguments through unchanged.
 */
package com.dorrifen.banking.commons.messages;

import com.dorrifen.banking.commons.CommonsRegistry;

public final class Messages {
	
    private static MessagesProvider provider;
	
    /** Hide utility class constructor. */
    private Messages() {
        // constructor should not be visible
    }
    
    /**
     * The first call caches the provider from the registry, so later registry changes do not reach
     * this facade.
     */
    private static MessagesProvider getProvider() {
    	if (null == provider) {
    		provider = CommonsRegistry.INSTANCE.lookup(MessagesProvider.class);
    	}
    	return provider;
    }
    
    public static String getMessage(final Object messageId) {
    	return getProvider().getMessage(messageId);
    }
    public static String getMessage(final Object messageId, final Object... arguments) {
    	return getProvider().getMessage(messageId, arguments);
    }
}
