package com.dorrifen.banking.services.stub;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is already complete with the given value, in place of a repository call.
 */
public class StubFuture<V> implements Future<V> {
	private final V value;

	public StubFuture(V value) {
		this.value = value;
	}

	/**
	 * The work is already done, so it can not be cancelled.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public V get() {
		return value;
	}

	@Override
	public V get(long timeout, TimeUnit unit) {
		return value;
	}
}
