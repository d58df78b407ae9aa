/*
 * Wraps an AuthenticationStatus in the generic RepositoryResult. The named getter and setter
 * delegate to the inherited content, so reading or replacing the status changes that same single
 * value.
 */
package com.dorrifen.banking.authentication.services.repository;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.services.repository.RepositoryResult;

public class AuthenticationRepositoryResult extends RepositoryResult<AuthenticationStatus> {

    public AuthenticationRepositoryResult(AuthenticationStatus content) {
        super(content);
    }

    public AuthenticationStatus getAuthenticationStatus() {
        return getContent();
    }

    public void setAuthenticationStatus(AuthenticationStatus authenticationStatus) {
        setContent(authenticationStatus);
    }
}
