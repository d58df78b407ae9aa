/*
 * Abstract read-only view of a user's account data: the account list, display groups, counts,
 * display flags, last-login strings, attributes and service status. It declares only getters, so
 * code holding an AccountData cannot change it; OTPAccountData supplies the fields and setters.
 */
package com.dorrifen.banking.accounts.model;

import com.dorrifen.banking.authentication.AuthenticationState;
import com.dorrifen.banking.model.BooleanMap;

import java.util.List;

public abstract class AccountData {

	public abstract AuthenticationState getServiceStatus();
	
	public abstract List<OTPAccount> getAllAccounts();
	
	public abstract List<OTPDisplayGroup> getDisplayGroups();
	
	public abstract boolean isDisplayPageViewMenu();
	
	public abstract boolean isExternalAccountsTermsConditionsAcccepted();
	
	public abstract boolean isMigratedUserHasExternalAccounts();
	
	public abstract boolean isDisplayProductListProductInformation();

	public abstract Attributes getDataAttributes();
	
	public abstract BooleanMap getNavigationActionEntitlements();

	/**
	 * A separate value: OTPAccountData returns a stored field here, not getAllAccounts().size().
	 */
	public abstract int getNumberOfAccounts();

	public abstract int getNumberOfClosedAccountsMoved();

	public abstract int getNumberOfHiddenAccounts();
	
	public abstract String getUserStartPagePreference();
	
	public abstract String getLastLoginDate();

	public abstract String getLastLoginTime();
}
