/*
 * Turns the proxy's account stream into an AccountData model. getAccountsData gets an
 * AccountsProxy from the service locator and parses the stream it returns as AccountDataResult. It
 * closes that stream before returning or throwing, and logs each I/O, proxy or parse failure
 * before rethrowing it as RepositoryException.
 */
package com.dorrifen.banking.accounts.services.repository.impl;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.accounts.model.AccountDataResult;
import com.dorrifen.banking.accounts.services.proxy.AccountsProxy;
import com.dorrifen.banking.accounts.services.proxy.impl.DefaultOTPAccountsProxy;
import com.dorrifen.banking.accounts.services.repository.AccountsRepository;
import com.dorrifen.banking.commons.json.JsonParser;
import com.dorrifen.banking.commons.json.JsonParserException;
import com.dorrifen.banking.commons.json.JsonParserFactory;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;
import com.dorrifen.banking.services.repository.AbstractOTPRepository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.io.IOException;

public class DefaultOTPAccountsRepository extends AbstractOTPRepository implements AccountsRepository {

	private static final String TAG = DefaultOTPAccountsRepository.class.getSimpleName();

	
	public DefaultOTPAccountsRepository() {
		super();
	}

	@Override
	public RepositoryResult<AccountData> getAccountsData() throws RepositoryException {
		
		// A new DefaultOTPAccountsProxy is built on every call, because Java evaluates this
		// argument before lookup runs.
		AccountsProxy proxy = ServiceLocator.INSTANCE.lookup(AccountsProxy.class, new DefaultOTPAccountsProxy());
		
		// The variable is declared outside the try so the finally block can see it; it stays null
		// if getAccountsData throws, and then nothing is closed.
		StreamProxyResult result = null;
		
		try {
			
			result = proxy.getAccountsData();
			JsonParser parser = JsonParserFactory.newInstance().newJsonParser();
			return parser.parse(result.getContentStream(), AccountDataResult.class);
			
		} catch (IOException | ProxyException | JsonParserException ex) {
			Log.error(TAG, ex);
			throw new RepositoryException(ex);
		} finally {
			// A failure to close is only logged as a warning, so it neither replaces the parsed
			// result being returned nor hides an exception already being thrown.
			if (result != null) {
				try {
					result.close();
				} catch (IOException e) {
					Log.warn(TAG, "Failed to close stream resource");
				}
			}
		}
				
	}

	@Override
	public void getAccount(String accountId) throws RepositoryException {

	}

	@Override
	public void getAccountDetails(String accountId) throws RepositoryException {

	}

	@Override
	public void getTransactions(String accountId, String fromDate,
			int pageSize, int pageOffset) throws RepositoryException {

	}

}
