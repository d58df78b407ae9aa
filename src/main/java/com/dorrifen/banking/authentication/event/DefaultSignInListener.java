package com.dorrifen.banking.authentication.event;

/**
 * This default listener allows you to listen for only the events you care about for sign in.  
 * For more information see SignInListener.
 * 
 *
 */
public class DefaultSignInListener implements SignInListener {
    
    /**
     * Empty implementations of all four sign-in callbacks, for subclasses to override selectively.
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

}
