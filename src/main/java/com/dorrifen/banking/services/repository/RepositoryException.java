package com.dorrifen.banking.services.repository;

/**
 * Provides a base exception for Repository implementations.
 */
public class RepositoryException extends Exception {
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8510963881495061504L;

	/**
	 * Constructor.
	 * @param message
	 * @param cause
	 */
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * @param message
	 */
	public RepositoryException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param cause
	 */
	public RepositoryException(Throwable cause) {
		// The message becomes cause.toString(), or null when the cause is null.
		super(cause);
	}
}
