/*
 * Stands in for the real authentication service by building fixed results on the caller's thread.
 * signIn stores the customer id, marks the shared SecurityContext signed in with a new Gatekeeper,
 * notifies the listener and then returns a StubFuture wrapping the same result. signOut and
 * cancelSignIn clear that id and mark the context signed out, and completeDuplicateSession repeats
 * the sign-in steps using the id kept from the last signIn.
 */
package com.dorrifen.banking.authentication.services.service.stub;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.event.AuthenticationServiceEvent;
import com.dorrifen.banking.authentication.event.SignInListener;
import com.dorrifen.banking.authentication.event.SignOutListener;
import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.exception.CredentialsValidationException;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.stub.StubFuture;

import java.util.concurrent.Future;

/**
 * Stub implementation of AuthenticationService that always succeeds without contacting a server.
 */
public class StubAuthenticationService implements AuthenticationService {

    /**
     * Set by signIn and cleared by cancelSignIn; completeDuplicateSession reads it, so before any
     * sign-in or after a sign-out it passes null to SecurityContext.
     */
    private String customerId;

    @Override
    public Future<Gatekeeper> doGatekeeperCheck(String customerId) throws CredentialsValidationException {
        // The customerId argument is ignored; each call returns a fresh Gatekeeper.
        return new StubFuture<>(getGatekeeper());
    }

    @Override
    public Future<AuthenticationRepositoryResult> signIn(SignInData credential, SignInListener listener) throws CredentialsValidationException {
        AuthenticationRepositoryResult authenticationResult = new AuthenticationRepositoryResult(AuthenticationStatus.LOGIN_SUCCESS);
        AuthenticationServiceEvent authServEvent = new AuthenticationServiceEvent(this, authenticationResult);
        customerId = credential.getCustomerId();
        // The context is updated before the listener runs, so a listener reading SecurityContext
        // already sees the user signed in.
        SecurityContext.INSTANCE.setSignedIn(customerId, getGatekeeper());
        listener.signInSuccess(authServEvent);
        return new StubFuture<AuthenticationRepositoryResult>(authenticationResult);
    }

    @Override
    public Future<AuthenticationRepositoryResult> signOut(SignOutListener listener) {
        AuthenticationRepositoryResult logoutResult = new AuthenticationRepositoryResult(AuthenticationStatus.LOGOUT);
        AuthenticationServiceEvent authServEvent = new AuthenticationServiceEvent(this, logoutResult);
        // Clearing state before notifying means the listener sees the signed-out context; the
        // boolean from cancelSignIn is dropped.
        cancelSignIn();
        listener.signOutSuccess(authServEvent);
        return new StubFuture<AuthenticationRepositoryResult>(logoutResult);
    }

    @Override
    public Future<AuthenticationRepositoryResult> completeDuplicateSession(final SignInListener listener) {
        AuthenticationRepositoryResult authenticationResult = new AuthenticationRepositoryResult(AuthenticationStatus.LOGIN_SUCCESS);
        AuthenticationServiceEvent authServEvent = new AuthenticationServiceEvent(this, authenticationResult);
        SecurityContext.INSTANCE.setSignedIn(customerId, getGatekeeper());
        listener.signInSuccess(authServEvent);
        return new StubFuture<AuthenticationRepositoryResult>(authenticationResult);
    }

    @Override
    public boolean cancelSignIn() {
        this.customerId = null;
        SecurityContext.INSTANCE.setSignedOut();
        // Reports success unconditionally, even when nobody was signed in.
        return true;
    }

    private Gatekeeper getGatekeeper() {
        return new Gatekeeper();
    }
}
