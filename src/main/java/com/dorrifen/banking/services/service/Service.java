package com.dorrifen.banking.services.service;

/**
 * Marks a service implementation.
 *
 */
public interface Service {
	// No contract required by interface.
}
