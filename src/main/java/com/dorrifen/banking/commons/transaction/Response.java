package com.dorrifen.banking.commons.transaction;

/**
 * Defines a response from services.
 */
public interface Response {
}
