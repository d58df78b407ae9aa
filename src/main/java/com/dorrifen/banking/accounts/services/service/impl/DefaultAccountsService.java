/*
 * Loads account data off the calling thread and reports the outcome to a listener. getAccountData
 * submits an AccountDataCallable to the shared parallel executor. The callable queries the
 * AccountsRepository from the service locator and calls success or failure, and the content it
 * returns becomes the Future's value.
 */
package com.dorrifen.banking.accounts.services.service.impl;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.accounts.model.AccountDataResult;
import com.dorrifen.banking.accounts.services.repository.AccountsRepository;
import com.dorrifen.banking.accounts.services.repository.impl.DefaultOTPAccountsRepository;
import com.dorrifen.banking.accounts.services.service.AccountsService;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DefaultAccountsService implements AccountsService {

	public DefaultAccountsService() {
		super();
	}

	

	@Override
	public void getAccount(String accountId, ServiceListener listener) {

	}

	@Override
	public void getAccountDetails(String accountId, ServiceListener listener) {

	}

	@Override
	public void getTransactions(String accountId, String fromDate,
			int pageSize, int pageOffset, ServiceListener listener) {

	}



	/**
	 * Returns at once; the Future completes only after the listener has been called.
	 */
	@Override
	public Future<AccountData> getAccountData(ServiceListener<AccountData> listener) {
		ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new AccountDataCallable(listener));
	}

	/**
	 * This is a non-static inner class so that events can name the enclosing service as their
	 * source.
	 */
	private class AccountDataCallable implements Callable<AccountData> {

		private ServiceListener<AccountData> listener;
		
		public AccountDataCallable(ServiceListener<AccountData> listener) {
			super();
			this.listener = listener;
		}

		

		/* (non-Javadoc)
		 * @see java.util.concurrent.Callable#call()
		 */
		@Override
		public AccountData call() throws Exception {
			
			RepositoryResult<AccountData> response;
			
			AccountsRepository repository = ServiceLocator.INSTANCE.lookup(AccountsRepository.class, new DefaultOTPAccountsRepository());
			
			try {
				response = repository.getAccountsData();
				listener.success(new ServiceEvent<>(DefaultAccountsService.this, response));
			} catch (RepositoryException ex) {
				// A repository failure still produces a value: an empty AccountDataResult is used,
				// so the Future completes normally after the failure callback.
				response = new AccountDataResult();
				listener.failure(new ServiceEvent<>(DefaultAccountsService.this, ex));
			} finally {
				// Clearing the listener runs even if a callback threw; such an exception, or any
				// unchecked one from the repository, escapes through Future.get as
				// ExecutionException.
				listener = null;
			}
			
			return response.getContent();
		}
		
		
	}

}
