package com.dorrifen.banking.commons.messaging;

/**
 * Interface for sending messages to a target.
 */
public interface MessagingProvider {

    /**
     * Returns no result and declares no checked exception, so a caller cannot tell whether
     * delivery happened.
     */
    void sendMessage(String message);

}
