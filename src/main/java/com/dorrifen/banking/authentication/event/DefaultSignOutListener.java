package com.dorrifen.banking.authentication.event;

/**
 * This default listener allows you to listen for only the events you care about for sign out.  
 * For more information see SignOutListener.
 * 
 *
 */
public class DefaultSignOutListener implements SignOutListener {

    /**
     * Both sign-out callbacks are no-ops.
     */
    @Override
    public void signOutSuccess(AuthenticationServiceEvent e) {
        // no-op
    }

    @Override
    public void signOutError(AuthenticationServiceEvent e) {
        // no-op
    }

}
