package com.dorrifen.banking.services.repository;

/**
 * Marks a repository implementation.
 *
 */
public interface Repository {
	// No contract required by interface.
}
