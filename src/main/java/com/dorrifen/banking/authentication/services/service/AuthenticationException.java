package com.dorrifen.banking.authentication.services.service;

/**
 * Base exception for failures of the authentication service.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
