/*
 * A ProxyResult whose content is an AuthenticationStatus; the constructor only hands the status to
 * the ProxyResult base.
 */
package com.dorrifen.banking.authentication.services.proxy;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.services.proxy.ProxyResult;

public class AuthenticationProxyResult extends ProxyResult<AuthenticationStatus> {

    public AuthenticationProxyResult(AuthenticationStatus content) {
        super(content);
    }
}
