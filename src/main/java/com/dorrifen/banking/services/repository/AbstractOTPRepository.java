package com.dorrifen.banking.services.repository;

/**
 * Base class of repositories served by the OTP platform.
 */
public abstract class AbstractOTPRepository implements Repository {

	protected AbstractOTPRepository() {
		super();
	}
}
