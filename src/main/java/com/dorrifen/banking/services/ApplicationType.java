package com.dorrifen.banking.services;

/**
 * Whether the app presents banking with its own screens or through web pages.
 */
public enum ApplicationType {
    NATIVE,
    HYBRID
}
