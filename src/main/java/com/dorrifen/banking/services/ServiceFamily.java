package com.dorrifen.banking.services;

/**
 * The banking platform a customer is served by.
 */
public enum ServiceFamily {

    /** Online banking (customers not yet migrated). */
    OLB,

    /** The current platform. */
    OTP,

    /** The core platform. */
    COL
}
