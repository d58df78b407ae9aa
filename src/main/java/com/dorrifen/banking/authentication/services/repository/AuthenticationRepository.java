/*
 * Declares the authentication repository contract: sign-in takes sign-in data, while sign-out and
 * continue-sign-in take nothing. Each returns a status wrapped in a result or throws
 * RepositoryException.
 */
package com.dorrifen.banking.authentication.services.repository;

import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.repository.RepositoryException;

public interface AuthenticationRepository extends Repository {

    AuthenticationRepositoryResult signIn(SignInData signInData) throws RepositoryException;

    AuthenticationRepositoryResult signOut() throws RepositoryException;

    AuthenticationRepositoryResult continueSignIn() throws RepositoryException;
}
