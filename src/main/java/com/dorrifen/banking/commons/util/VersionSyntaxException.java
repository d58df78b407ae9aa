package com.dorrifen.banking.commons.util;

/**
 * {@code VersionSyntaxException} defines a unique Exception type for
 * errors related to the parsing Version information.
 */
public class VersionSyntaxException extends Exception {
    /**
     * Creates an instance of {@code VersionSyntaxException} with an
     * embedded message. This message is read-only, it cannot be updated.
     *
     * @param message
     */
    public VersionSyntaxException(String message) {
        // This is a checked exception; parseVersion wraps it in IllegalArgumentException for
        // callers who want an unchecked one.
        super(message);
    }
}
