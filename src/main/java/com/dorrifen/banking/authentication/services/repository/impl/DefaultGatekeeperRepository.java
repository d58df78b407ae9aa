/*
 * Serves Gatekeeper data by asking a GatekeeperProxy for a customer's init data and turning the
 * reply into a typed Gatekeeper result through RepositoryHelper. Proxy failures are logged and
 * rethrown as RepositoryException, so callers deal with one exception type.
 */
package com.dorrifen.banking.authentication.services.repository.impl;

import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.authentication.services.proxy.GatekeeperProxy;
import com.dorrifen.banking.authentication.services.proxy.impl.DefaultGatekeeperProxy;
import com.dorrifen.banking.authentication.services.repository.GatekeeperRepository;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.helper.RepositoryHelper;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

public class DefaultGatekeeperRepository implements GatekeeperRepository {

    private static final String TAG = DefaultGatekeeperRepository.class.getSimpleName();

    private GatekeeperProxy proxy;

    public DefaultGatekeeperRepository() {
        // Uses the proxy registered under GatekeeperProxy, with a new DefaultGatekeeperProxy as
        // the fallback; the fallback is built on every call, even when a registered proxy exists.
        proxy = ServiceLocator.INSTANCE.lookup(GatekeeperProxy.class, new DefaultGatekeeperProxy());
    }

    public DefaultGatekeeperRepository(GatekeeperProxy proxy) {
        // Uses the given proxy as is, bypassing the ServiceLocator lookup; no null check is made
        // here.
        this.proxy = proxy;
    }

    @Override
    public RepositoryResult<Gatekeeper> getIntData(final String customerId) throws RepositoryException {
        try {
            return RepositoryHelper.getSimpleResult(proxy.getInitData(customerId), Gatekeeper.class);
        } catch (ProxyException ex) {
            // Logs before wrapping, so the original proxy failure is recorded under this class's
            // tag.
            Log.error(TAG, ex);
            throw new RepositoryException(ex);
        }
    }
}
