package com.dorrifen.banking.services.event;

import java.util.EventListener;

/**
 * Listens for an event that is triggered by an {@link AccountsService} instance.
 * @see AccountsService
 */
public interface AccountsServiceListener extends EventListener {

	/**
	 * Invoked when account data for a specific customer is received.
	 * @param e {@link AccountsServiceEvent}
	 */
	public void accountsDataAvailable(AccountsServiceEvent e);

	/**
	 * Triggered when account data could not be provided due to some exception.
	 * @param e {@link AccountsServiceEvent}
	 */
	public void accountsDataUnavailable(AccountsServiceEvent e);
}
