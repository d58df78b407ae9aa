package com.dorrifen.banking.authentication.event;

/**
 * This adapter allows you to listen for only the events you care about for authentication.  
 * 
 *
 */
public class DefaultAuthenticationAdapter implements SignInListener, SignOutListener {

    /**
     * Every callback of both listener interfaces is a no-op, so subclasses override only the ones
     * they need.
     */
    @Override
    public void signInSuccess(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signInDuplicateSession(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signInFailed(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signInError(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signOutSuccess(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signOutError(AuthenticationServiceEvent e) {
        // no-op
    }
}
