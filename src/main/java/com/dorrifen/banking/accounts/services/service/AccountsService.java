package com.dorrifen.banking.accounts.services.service;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Future;

public interface AccountsService extends Service {

	void getAccount(String accountId, ServiceListener listener);

	void getAccountDetails(String accountId, ServiceListener listener);

	/**
	 * 
	 * This method leverages a callback as a listener.
	 * 
	 * @param listener
	 * 
	 * @return a Future for the returned data model object
	 */
	Future<AccountData> getAccountData(ServiceListener<AccountData> listener);
		
	void getTransactions(String accountId, String fromDate, int pageSize, int pageOffset, ServiceListener listener);
	
}
