/*
 * Narrows AuthenticationRepository for the OLB flow by redeclaring its three operations with
 * identical signatures. This gives the flow its own type while the contract stays the same.
 */
package com.dorrifen.banking.authentication.services.repository;

import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.services.repository.RepositoryException;

public interface OLBAuthenticationRepository extends AuthenticationRepository {

    @Override
    AuthenticationRepositoryResult signIn(SignInData signInData) throws RepositoryException;

    @Override
    AuthenticationRepositoryResult signOut() throws RepositoryException;

    @Override
    AuthenticationRepositoryResult continueSignIn() throws RepositoryException;
}
