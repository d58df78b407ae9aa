package com.dorrifen.banking.services;

/**
 * State of the customer's banking session.
 */
public enum SessionStatus {
    SIGNED_IN,
    SIGNED_OUT
}
