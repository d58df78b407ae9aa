package com.dorrifen.banking.services.event;

import com.dorrifen.banking.services.repository.RepositoryResult;
import com.dorrifen.banking.services.repository.ResponseError;
import com.dorrifen.banking.services.service.Service;

import java.util.EventObject;
import java.util.List;

/**
 * Specifies a generic service event.
 * @param <O>
 */
public class ServiceEvent<O> extends EventObject {
	private RepositoryResult<O> result;
	private Exception exception;

	/**
	 * Constructor.
	 * @param source
	 * @param result
	 */
	public ServiceEvent(Service source, RepositoryResult<O> result) {
		super(source);
		this.result = result;
	}
	
	/**
	 * Constructor.
	 * @param source
	 * @param exception
	 */
	public ServiceEvent(Service source, Exception exception) {
		super(source);
		this.exception = exception;
	}

	/**
	 * Gets the current status of the {@link #result}.
	 * @return
	 */
	public String getStatus() {
		// Needs an event built with a result; failure events have a null result here and in
		// getObject, hasErrors and getErrors.
		return result.getStatus();
	}
	
	/**
	 * Gets the result.
	 * @return
	 */
	public RepositoryResult<O> getResult() {
		return result;
	}
	
	/**
	 * Gets the object for this event.
	 * @return
	 */
	public O getObject() {
		return result.getContent();
	}

	/**
	 * Determines if there are any errors.
	 * @return
	 */
	public boolean hasErrors() {
		return !result.getErrors().isEmpty();
	}
	
	/**
	 * Gets the errors for the {@link #result}.
	 * @return
	 */
	public List<ResponseError> getErrors() {
		return result.getErrors();
	}

	/**
	 * Gets the exception.
	 * @return
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Gets the root throwable from a chain of throwables.
	 * @return
	 */
	public Throwable getRootThrowable() {
		// Returns null when there is no exception, and the exception itself when it has no cause.
		// For a wrapper around an IOException it returns the IOException.
		Throwable t = exception;
		while(t != null && t.getCause() != null) {
			t = t.getCause();
		}
		return t;
	}
}
