/*
 * Declares the repository calls for accounts, each failing with RepositoryException;
 * getAccountsData returns the parsed account data model rather than a raw stream, and the other
 * three return nothing.
 */
package com.dorrifen.banking.accounts.services.repository;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

public interface AccountsRepository extends Repository {

	void getAccount(String accountId) throws RepositoryException;
	
	void getAccountDetails(String accountId) throws RepositoryException;
	
	RepositoryResult<AccountData> getAccountsData() throws RepositoryException;
	
	void getTransactions(String accountId, String fromDate, int pageSize, int pageOffset) throws RepositoryException;
	
}
