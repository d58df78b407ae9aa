package com.dorrifen.banking.services.event;

/**
 * Listens for a service event that is triggered by an {@link Service} instance.
 * @param <O> Object that is returned in the event.
 * @see Service
 */
public interface ServiceListener<O> {

	/**
	 * Triggered when the object for the event is available.
	 * @param e {@link ServiceEvent}
	 */
	public void success(ServiceEvent<O> e);

	/**
	 * Triggered when the object could not be provided.
	 * @param e {@link ServiceEvent}
	 */
	public void failure(ServiceEvent<O> e);
}
