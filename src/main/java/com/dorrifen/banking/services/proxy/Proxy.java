package com.dorrifen.banking.services.proxy;

/**
 * Represents an internet proxy.
 */
public interface Proxy {
	// No contract required by interface.
}
