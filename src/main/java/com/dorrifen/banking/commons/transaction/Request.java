package com.dorrifen.banking.commons.transaction;

/**
 * Defines a request for services.
 */
public interface Request {
}
