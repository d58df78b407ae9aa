package com.dorrifen.banking.services.proxy;

/**
 * Provides a base exception for Proxy implementations.
 */
public class ProxyException extends Exception {
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 9110899604188947210L;

	/**
	 * Constructor.
	 * @param message
	 * @param cause
	 */
	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * @param message
	 */
	public ProxyException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param cause
	 */
	public ProxyException(Throwable cause) {
		// The message becomes cause.toString(), or null when the cause is null.
		super(cause);
	}
}
