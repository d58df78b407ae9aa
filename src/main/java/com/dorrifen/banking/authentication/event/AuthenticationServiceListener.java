package com.dorrifen.banking.authentication.event;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.services.event.ServiceListener;

/**
 * Callbacks for sign-in and sign-out outcomes.
 */
public interface AuthenticationServiceListener extends ServiceListener<AuthenticationStatus> {
    /**
     * Generated when a sign in attempt was successful
     *
     * @param e
     */
    void signInSuccess(AuthenticationServiceEvent e);

    /**
     * Generated when the sign in attempt failed
     * 
     * @param e
     */
    void signInFailed(AuthenticationServiceEvent e);
    
    /**
     * Generated when there is a manual sign out success
     * 
     * @param e
     */
    void signOutSuccess(AuthenticationServiceEvent e);
    
    /**
     * Generated when there is a manual sign out failure
     * 
     * @param e
     */
    void signOutFailed(AuthenticationServiceEvent e);

    /**
     * The last four callbacks are declared public, which is implicit in an interface and behaves
     * the same as the others.
     */
    public void signInAccountSuspended(AuthenticationServiceEvent e);

    public void signInTimedOut(AuthenticationServiceEvent e);
    
    public void signInDuplicateSession(AuthenticationServiceEvent e);
    
    public void signInServiceOutage(AuthenticationServiceEvent e);
}
