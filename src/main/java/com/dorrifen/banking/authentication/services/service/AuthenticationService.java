/*
 * Declares the asynchronous authentication service: duplicate-session completion, sign-in, the
 * gatekeeper check and sign-out each return a Future. Sign-in, sign-out and duplicate-session
 * completion also take a listener. signIn and doGatekeeperCheck can throw
 * CredentialsValidationException synchronously, before any Future is returned, and cancelSignIn
 * reports its outcome as a boolean.
 */
package com.dorrifen.banking.authentication.services.service;

import com.dorrifen.banking.authentication.event.SignInListener;
import com.dorrifen.banking.authentication.event.SignOutListener;
import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.exception.CredentialsValidationException;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Future;

public interface AuthenticationService extends Service {

    public Future<AuthenticationRepositoryResult> completeDuplicateSession(SignInListener signInListener);

    public Future<AuthenticationRepositoryResult> signIn(SignInData signInData, SignInListener signInListener)
            throws CredentialsValidationException;

    public Future<Gatekeeper> doGatekeeperCheck(String customerId) throws CredentialsValidationException;

    public Future<AuthenticationRepositoryResult> signOut(SignOutListener signOutListener);

    public boolean cancelSignIn();
}
