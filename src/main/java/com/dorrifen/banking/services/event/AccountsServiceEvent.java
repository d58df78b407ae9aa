package com.dorrifen.banking.services.event;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.accounts.services.service.AccountsService;

import java.util.EventObject;

/**
 * Represents the service event for accounts services.
 */
public class AccountsServiceEvent extends EventObject {
	/**
	 * Kept fixed so serialized events stay readable after the class changes.
	 */
	private static final long serialVersionUID = 389017851536964880L;
	
	private AccountData accountData;
	private Exception exception;
	
	/**
	 * Constructor.
	 * @param source
	 */
	public AccountsServiceEvent(AccountsService source) {
		// Leaves both account data and exception null, so hasAccountData and hasException both
		// return false.
		super(source);
	}
	
	/**
	 * Constructor.
	 * @param source
	 * @param accountData
	 */
	public AccountsServiceEvent(AccountsService source, AccountData accountData) {
		super(source);
		this.accountData = accountData;
	}
	
	/**
	 * Constructor.
	 * @param source
	 * @param exception
	 */
	public AccountsServiceEvent(AccountsService source, Exception exception) {
		super(source);
		this.exception = exception;
	}
	
	/**
	 * True if there is any account data to read.
	 * @return
	 */
	public boolean hasAccountData() {
		return accountData != null;
	}
	
	/**
	 * Gets account data for this event.
	 * @return
	 */
	public AccountData getAccountData() {
		return accountData;
	}

	/**
	 * Sets account data for this event.
	 * @param accountData
	 */
	public void setAccountData(AccountData accountData) {
		// The setters do not clear each other, so an event can hold both account data and an
		// exception.
		this.accountData = accountData;
	}
	
	/**
	 * True if there is any exception to read.
	 * @return
	 */
	public boolean hasException() {
		return exception != null;
	}
	
	/**
	 * Returns the exception for this event if any.
	 * @return
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Sets the exception for this event.
	 * @param exception
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
}
