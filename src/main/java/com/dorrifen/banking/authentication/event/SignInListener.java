package com.dorrifen.banking.authentication.event;

/**
 *  Listener for sign in events.
 *
 *
 */

public interface SignInListener {
    
    /**
     * Once the sign in events has been detected successful this handler will be triggered
     *
     * @param e AuthenticationServiceEvent
     */
    void signInSuccess(AuthenticationServiceEvent e);

    /**
     * A existing session which hasn't timed out or expired has attempted to sign in.
     * The application should attempt to remind the user that they still have a active session.
     *
     * @param e AuthenticationServiceEvent
     */
    void signInDuplicateSession(AuthenticationServiceEvent e);

    /**
     * The authentication was invalid or error occurred during sign in.
     *
     * @param e AuthenticationServiceEvent
     */
    void signInFailed(AuthenticationServiceEvent e);
    
    /**
     * Handle a communication error that occurred during sign in.
     *
     * @param e AuthenticationServiceEvent
     */
    void signInError(AuthenticationServiceEvent e);

}
