/*
 * Service event that carries an AuthenticationStatus and is built either from a repository result
 * or from an exception. getAuthenticationStatus returns the base class's object, typed as that
 * status.
 */
package com.dorrifen.banking.authentication.event;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.repository.RepositoryResult;
import com.dorrifen.banking.services.service.Service;

public class AuthenticationServiceEvent extends ServiceEvent<AuthenticationStatus> {
    /**
     * Fixed so that serialized events stay compatible when this class is recompiled.
     */
    private static final long serialVersionUID = -8163495493058952790L;

    public AuthenticationServiceEvent(Service service, RepositoryResult<AuthenticationStatus> result) {
        super(service, result);
    }

    public AuthenticationServiceEvent(Service service, Exception exception) {
        super(service, exception);
    }

    public AuthenticationStatus getAuthenticationStatus() {
        return this.getObject();
    }
}
