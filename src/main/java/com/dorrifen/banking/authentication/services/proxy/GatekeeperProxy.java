package com.dorrifen.banking.authentication.services.proxy;

import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

/**
 * Fetches start-up data for the given customer; failures surface as ProxyException.
 */
public interface GatekeeperProxy {

    StreamProxyResult getInitData(String customerId) throws ProxyException;
}
