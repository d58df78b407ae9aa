package com.dorrifen.banking.services.proxy;

import com.dorrifen.banking.authentication.AuthenticationState;

/**
 * The OTP service proxy exception.
 *
 */
public class OTPServiceProxyException extends ProxyException {
	private static final long serialVersionUID = -4065027390281127703L;
	
	private AuthenticationState status;
	
	/**
	 * Constructor
	 * @param authenticationState the {@link AuthenticationState} object
	 */
	public OTPServiceProxyException(AuthenticationState authenticationState) {
		// The message is the state's toString(), so a null state throws NullPointerException here.
		// getServiceStatus returns the same state.
		super(authenticationState.toString());
		status = authenticationState;
	}
	
	/**
	 * Getter - gets the {@link AuthenticationState} instance
	 * @return a {@link AuthenticationState} object
	 */
	public AuthenticationState getServiceStatus() {
		return status;
	}

}
