package com.dorrifen.banking.authentication.event;

/**
 *  Listener for sign out events.
 *
 *
 */
public interface SignOutListener {
    
    /**
     * Once the sign out event has been detected successful this handler will be triggered
     *
     * @param e AuthenticationServiceEvent
     */
    void signOutSuccess(AuthenticationServiceEvent e);
    
    /**
     * Once the sign out event has been detected as unsuccessful this handler will be triggered.
     *
     * @param e AuthenticationServiceEvent
     */
    void signOutError(AuthenticationServiceEvent e);

}
