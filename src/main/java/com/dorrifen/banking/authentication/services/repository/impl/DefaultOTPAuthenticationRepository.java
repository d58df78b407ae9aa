/*
 * Authenticates through the OTP proxy. Unlike the OLB repository, all three operations go to the
 * proxy, and the status it returns is wrapped unchanged in a repository result. This class keeps
 * no state besides the proxy, so anything linking signIn to continueSignIn lives in the proxy.
 * Each proxy failure is logged under this class's tag and rethrown as RepositoryException.
 */
package com.dorrifen.banking.authentication.services.repository.impl;

import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxyResult;
import com.dorrifen.banking.authentication.services.proxy.OTPAuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultOTPAuthenticationProxy;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.repository.OTPAuthenticationRepository;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.repository.RepositoryException;

public class DefaultOTPAuthenticationRepository implements OTPAuthenticationRepository {

    private static final String TAG = DefaultOTPAuthenticationRepository.class.getSimpleName();

    /**
     * Protected rather than private, so subclasses can reach or replace the proxy that all three
     * operations use.
     */
    protected AuthenticationProxy proxy;

    public DefaultOTPAuthenticationRepository() {
        // Default wiring: the proxy registered for OTPAuthenticationProxy, or else a new
        // DefaultOTPAuthenticationProxy.
        proxy = ServiceLocator.INSTANCE.lookup(OTPAuthenticationProxy.class, new DefaultOTPAuthenticationProxy());
    }

    public DefaultOTPAuthenticationRepository(AuthenticationProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public AuthenticationRepositoryResult signIn(final SignInData signInData) throws RepositoryException {
        // Same rule as the OLB repository: the customer id, password and options, plus the
        // options' uri, halgm and brand, must all be non-null. Otherwise IllegalArgumentException
        // is thrown before the proxy is touched.
        if (signInData.getCustomerId() == null || signInData.getPassword() == null || signInData.getOptions() == null
                || signInData.getOptions().getUri() == null || signInData.getOptions().getHalgm() == null
                || signInData.getOptions().getBrand() == null) {
            throw new IllegalArgumentException();
        }

        try {
            AuthenticationProxyResult proxyResult = proxy.signIn(signInData);
            return new AuthenticationRepositoryResult(proxyResult.getContent());
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    @Override
    public AuthenticationRepositoryResult continueSignIn() throws RepositoryException {
        try {
            // Sends no data of its own; the resulting status comes entirely from the proxy.
            AuthenticationProxyResult proxyResult = proxy.continueSignIn();
            return new AuthenticationRepositoryResult(proxyResult.getContent());
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    @Override
    public AuthenticationRepositoryResult signOut() throws RepositoryException {
        try {
            // Unlike the OLB version, which always reports LOGOUT, the status here is whatever the
            // proxy returns, and a proxy failure surfaces as RepositoryException.
            AuthenticationProxyResult proxyResult = proxy.signOut();
            return new AuthenticationRepositoryResult(proxyResult.getContent());
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }
}
