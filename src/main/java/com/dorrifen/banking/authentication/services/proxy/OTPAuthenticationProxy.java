/*
 * Declares again each AuthenticationProxy method with the same signature and exceptions, giving
 * the OTP variant its own interface type without adding any members.
 */
package com.dorrifen.banking.authentication.services.proxy;

import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.services.proxy.ProxyException;

import java.net.CookieStore;

public interface OTPAuthenticationProxy extends AuthenticationProxy {

    @Override
    AuthenticationProxyResult signIn(SignInData signInData) throws ProxyException;

    @Override
    AuthenticationProxyResult signOut() throws ProxyException;

    @Override
    AuthenticationProxyResult continueSignIn() throws ProxyException;

    @Override
    CookieStore getCookieStore();
}
