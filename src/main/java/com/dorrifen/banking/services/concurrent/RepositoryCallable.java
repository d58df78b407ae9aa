package com.dorrifen.banking.services.concurrent;

import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Callable;

/**
 * Provides the base class for a callable object that provides results from a repository.
 * @param <C>
 */
public abstract class RepositoryCallable<C> implements Callable<C> {
	private Service service;
	private ServiceListener<C> listener;
	
	/**
	 * Constructor.
	 * @param service
	 * @param listener
	 */
	public RepositoryCallable(Service service, ServiceListener<C> listener) {
		this.service = service;
		this.listener = listener;
	}
	
	/**
	 * Invokes {@link #getRepositoryResult()} and notifies {@link #listener}.
	 * @return The object.
	 */
	@Override
	public C call() throws Exception {
		// Only RepositoryException becomes a failure event; runtime exceptions from
		// getRepositoryResult propagate without notifying the listener.
		try {
			RepositoryResult<C> response = getRepositoryResult();
			if(listener != null) {
				listener.success(new ServiceEvent<>(service, response));
			}
			return response.getContent();
		} catch(RepositoryException ex) {
			if(listener != null) {
				listener.failure(new ServiceEvent<>(service, ex));
			}
			// On failure the caller gets getErrorContent() instead of an exception.
			return getErrorContent();
		} finally {
			// Clearing the listener means a second call runs the work again but notifies nobody.
			listener = null;
		}
	}
	
	public abstract RepositoryResult<C> getRepositoryResult() throws RepositoryException;
	public abstract C getErrorContent();
}
