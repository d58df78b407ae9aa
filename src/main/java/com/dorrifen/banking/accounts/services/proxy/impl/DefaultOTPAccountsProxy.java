/*
 * Fetches the accounts list over HTTP for the repository layer. getAccountsData resolves a fixed
 * path against the base URI from the security context and sends a request that follows redirects.
 * It then either hands the open response to the caller inside a stream result, or closes the
 * response and throws.
 */
package com.dorrifen.banking.accounts.services.proxy.impl;

import com.dorrifen.banking.accounts.services.proxy.AccountsProxy;
import com.dorrifen.banking.authentication.AuthenticationState;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.helper.ProxyHelper;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.proxy.HttpResponseProxyResult;
import com.dorrifen.banking.services.proxy.OTPServiceProxyException;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

import java.net.URI;

public class DefaultOTPAccountsProxy implements AccountsProxy {

	/**
	 * The path starts with a slash, so URI.resolve replaces any path on the base URI and keeps
	 * only its scheme and authority; the query asks the server to leave closed accounts out.
	 */
	private final static String ACCOUNTS_PATH = "/secure/banking/overview/accounts/groups?hideClosedAccounts=true";
	private final static String ACCOUNT_DETAILS_PATH = "/secure/banking/overview/accountactivity";
	private final static String TRANSACTIONS_PATH = "/secure/banking/accounts/transactions/transactionsimplesearch";
	
	private static final String LOG = AccountsProxy.class.getSimpleName();
	
	public DefaultOTPAccountsProxy() {
		
	}

	@Override
	public StreamProxyResult getAccountsData() throws ProxyException {
		
		URI uri = SecurityContext.INSTANCE.getBaseUri().resolve(ACCOUNTS_PATH);
		
		HttpClient client = HttpClientFactory.newInstance().newHttpClient();
		
		HttpResponse response = null;
		
		// Transport failures are wrapped, so callers only ever see ProxyException from this step.
		try {
			response = client.connect(new HttpRequest.Builder(uri).followRedirects(true).build());
		} catch (HttpClientException ex) {
			throw new ProxyException(ex);
		}
		
		// Any status other than OK is reported as an authentication error state; the response is
		// closed first because no other code gets a reference to it.
		if (response.getStatus() != HttpStatus.OK) {
			ProxyHelper.closeQuietly(response);
			throw new OTPServiceProxyException(AuthenticationState.ERROR);
		} else {
			
			// An empty content type is treated as invalid; the value is read before closing so it
			// can go into the message.
			if ("".equals(response.getContentType())) {
				String contentType = response.getContentType();
				ProxyHelper.closeQuietly(response);
				throw new ProxyException("Invalid Gatekeeper content-type: " + contentType);
			}
			
			// On success the response stays open and the returned result owns it, so its close
			// must be called once the content stream has been read.
			return new HttpResponseProxyResult(response);
		}
	}

	@Override
	public void getAccount(String accountId) throws ProxyException {

	}

	@Override
	public void getAccountDetails(String accountId) throws ProxyException {

	}

	@Override
	public void getTransactions(String accountId, String fromDate, int pageSize,
			int pageOffset) throws ProxyException {

	}

}
