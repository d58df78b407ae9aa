/*
 * Declares a repository that fetches Gatekeeper data for one customer id. It returns the data in a
 * generic result or fails with RepositoryException.
 */
package com.dorrifen.banking.authentication.services.repository;

import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

public interface GatekeeperRepository extends Repository {

    RepositoryResult<Gatekeeper> getIntData(final String customerId) throws RepositoryException;
}
