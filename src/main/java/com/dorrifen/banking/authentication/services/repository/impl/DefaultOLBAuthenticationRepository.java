/*
 * Authenticates OLB customers: signIn checks that each required field of the sign-in data is
 * present, forwards the data to an authentication proxy and wraps the proxy's status in a
 * repository result. signOut and continueSignIn return fixed statuses without contacting the
 * proxy, so neither can fail or reflect remote state. Proxy failures during signIn are logged and
 * converted to RepositoryException.
 */
package com.dorrifen.banking.authentication.services.repository.impl;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxyResult;
import com.dorrifen.banking.authentication.services.proxy.OLBAuthenticationProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultOLBAuthenticationProxy;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.repository.OLBAuthenticationRepository;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.repository.RepositoryException;

public class DefaultOLBAuthenticationRepository implements OLBAuthenticationRepository {

    private static final String TAG = DefaultOLBAuthenticationRepository.class.getSimpleName();

    private AuthenticationProxy proxy;

    public DefaultOLBAuthenticationRepository() {
        // Looks up the proxy under the OLBAuthenticationProxy key, falling back to a new
        // DefaultOLBAuthenticationProxy. The field is typed as the broader AuthenticationProxy, so
        // the other constructor accepts any implementation.
        proxy = ServiceLocator.INSTANCE.lookup(OLBAuthenticationProxy.class, new DefaultOLBAuthenticationProxy());
    }

    public DefaultOLBAuthenticationRepository(AuthenticationProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public AuthenticationRepositoryResult signIn(final SignInData signInData) throws RepositoryException {
        // Rejects a missing customer id, password or options, or a missing uri, halgm or brand on
        // the options, before any proxy call. Options is tested before its fields are read, so
        // null options gives IllegalArgumentException rather than a NullPointerException; a null
        // signInData still fails on the first getter.
        if (signInData.getCustomerId() == null || signInData.getPassword() == null || signInData.getOptions() == null
                || signInData.getOptions().getUri() == null
                || signInData.getOptions().getHalgm() == null || signInData.getOptions().getBrand() == null) {
            throw new IllegalArgumentException();
        }

        try {
            AuthenticationProxyResult proxyResult = proxy.signIn(signInData);
            // Passes the proxy's status through unchanged; no status is mapped or interpreted
            // here.
            return new AuthenticationRepositoryResult(proxyResult.getContent());
        } catch (ProxyException ex) {
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }

    /**
     * Reports LOGOUT on every call, whatever state earlier calls left behind.
     */
    @Override
    public AuthenticationRepositoryResult signOut() throws RepositoryException {
        // Answered locally, without a proxy call
        return new AuthenticationRepositoryResult(AuthenticationStatus.LOGOUT);
    }

    /**
     * Reports LOGIN_SUCCESS on every call, independent of whether signIn ran or what it returned.
     */
    @Override
    public AuthenticationRepositoryResult continueSignIn() throws RepositoryException {
        // Answered locally, without a proxy call
        return new AuthenticationRepositoryResult(AuthenticationStatus.LOGIN_SUCCESS);
    }
}
