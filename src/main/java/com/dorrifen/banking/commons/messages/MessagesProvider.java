package com.dorrifen.banking.commons.messages;

/**
 * Interface to retrieve user-friendly messages for display.
 */
public interface MessagesProvider {
	
    String getMessage(Object messageId);
    
    /**
     * The arguments are passed on as given, and the implementation decides how they fill the
     * message.
     */
    String getMessage(Object messageId, Object... arguments);
}
