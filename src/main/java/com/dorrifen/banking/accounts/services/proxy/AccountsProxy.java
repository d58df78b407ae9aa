/*
 * Declares the proxy calls for account data, each able to fail with ProxyException; only
 * getAccountsData returns something, a stream result that the caller must close after reading.
 */
package com.dorrifen.banking.accounts.services.proxy;

import com.dorrifen.banking.services.proxy.Proxy;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

public interface AccountsProxy extends Proxy {

	void getAccount(String accountId) throws ProxyException;
	
	void getAccountDetails(String accountId) throws ProxyException;
	
	StreamProxyResult getAccountsData() throws ProxyException;
	
	void getTransactions(String accountId, String fromDate, int pageSize, int pageOffset) throws ProxyException;
	
}
