package com.dorrifen.banking.services.event;

/**
 * Provides default implementation for {@link ServiceListener}.
 * @param <O>
 */
public class DefaultServiceListener<O> implements ServiceListener<O> {
	/**
	 * Both callbacks do nothing; subclasses override only the ones they need.
	 */
	@Override
	public void success(ServiceEvent<O> event) {
	}

	@Override
	public void failure(ServiceEvent<O> e) {
	}
}
