/*
 * Defines the network side of authentication: sign in with SignInData, sign out, continue a
 * sign-in, and expose the cookie store. Each call returns an AuthenticationProxyResult carrying an
 * AuthenticationStatus, or throws ProxyException.
 */
package com.dorrifen.banking.authentication.services.proxy;

import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.services.proxy.Proxy;
import com.dorrifen.banking.services.proxy.ProxyException;

import java.net.CookieStore;

public interface AuthenticationProxy extends Proxy {

    public AuthenticationProxyResult signIn(SignInData signInData) throws ProxyException;

    public AuthenticationProxyResult signOut() throws ProxyException;

    public AuthenticationProxyResult continueSignIn() throws ProxyException;

    public CookieStore getCookieStore();
}
