/*
 * Returns a fixed model as if it came from a service: call wraps the model in a RepositoryResult
 * and a ServiceEvent, waits a second, reports success to the listener and returns the same model.
 */
package com.dorrifen.banking.services.stub;

import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.repository.RepositoryResult;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Callable;

public class StubCallable<V> implements Callable<V> {
	private Service service;
	private V model;
	private ServiceListener<V> listener;
	
	public StubCallable(Service service, V model, ServiceListener<V> listener) {
		this.service = service;
		this.model = model;
		this.listener = listener;
	}
	
	@Override
	public V call() {
		RepositoryResult<V> response = new RepositoryResult<>(model);
		ServiceEvent<V> event = new ServiceEvent<>(service, response);
		
		// Wait for a bit to simulate a real service call.
		try {
	        Thread.sleep(1000);
        } catch(InterruptedException e) {}
		
		// Success is always reported; this class never calls failure.
		listener.success(event);
		return model;
	}
}
