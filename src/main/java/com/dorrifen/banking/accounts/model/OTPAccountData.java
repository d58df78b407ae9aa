/*
 * Concrete, mutable AccountData whose getters return stored fields and whose setters assign them
 * directly, with no validation. AccountDataResult creates one empty through the no-argument
 * constructor and later receives one bound from the JSON 'data' member, replacing its
 * serviceStatus when a response status is present. Counts such as numberOfAccounts and
 * numberOfHiddenAccounts are stored values, not computed from allAccounts or displayGroups, so
 * nothing keeps them in step with the lists.
 */
package com.dorrifen.banking.accounts.model;

import com.dorrifen.banking.authentication.AuthenticationState;
import com.dorrifen.banking.model.BooleanMap;

import java.util.List;

/**
 * A representation of a user's account data
 * 
 */
public class OTPAccountData extends AccountData {

	/**
	 * Overwritten by AccountDataResult.setAccountData whenever that result's responseStatus is
	 * non-null at the moment the data is bound, so the incoming value is then discarded.
	 */
	private AuthenticationState serviceStatus;
	private int numberOfClosedAccountsMoved;
	/**
	 * Independent of the isHidden flags on the accounts in allAccounts; nothing here counts them.
	 */
	private int numberOfHiddenAccounts;
	private String userStartPagePreference;
	/**
	 * Last login date and time are separate strings, set and read independently without parsing.
	 */
	private String lastLoginDate;
	private String lastLoginTime;
	private boolean migratedUserHasExternalAccounts;
	private boolean externalAccountsTermsConditionsAcccepted;
	private boolean displayPageViewMenu;
	private boolean displayProductListProductInformation;
	/**
	 * Stored count, e.g. it stays 0 even after setAccounts receives three accounts unless
	 * setNumberOfAccounts is also called.
	 */
	private int numberOfAccounts;
	/**
	 * Both lists stay null until set; getters return the stored list itself, so callers share any
	 * later changes to it.
	 */
	private List<OTPDisplayGroup> displayGroups;
	private List<OTPAccount> allAccounts;
	private BooleanMap navigationActionEntitlements;
	private Attributes dataAttributes;	

    // Default constructor
    public OTPAccountData() {}

    /**
     * Sets only serviceStatus; every other field keeps its default of false, 0 or null.
     */
    public OTPAccountData(AuthenticationState serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

	@Override
	public AuthenticationState getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(AuthenticationState serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	@Override
	public List<OTPAccount> getAllAccounts() {
		return allAccounts;
	}

	/**
	 * Under Jackson's default naming this binds a JSON member named 'accounts', while the getter
	 * reports the same list as 'allAccounts'.
	 */
	public void setAccounts(List<OTPAccount> accounts) {
		this.allAccounts = accounts;
	}

	public void setDisplayGroups(List<OTPDisplayGroup> displayGroups) {
		this.displayGroups = displayGroups;
	}

	@Override
	public boolean isDisplayPageViewMenu() {
		return displayPageViewMenu;
	}

	public void setDisplayPageViewMenu(boolean displayPageViewMenu) {
		this.displayPageViewMenu = displayPageViewMenu;
	}

	@Override
	public boolean isExternalAccountsTermsConditionsAcccepted() {
		return externalAccountsTermsConditionsAcccepted;
	}

	public void setExternalAccountsTermsConditionsAcccepted(
			boolean externalAccountsTermsConditionsAcccepted) {
		this.externalAccountsTermsConditionsAcccepted = externalAccountsTermsConditionsAcccepted;
	}

	@Override
	public boolean isMigratedUserHasExternalAccounts() {
		return migratedUserHasExternalAccounts;
	}

	public void setMigratedUserHasExternalAccounts(
			boolean migratedUserHasExternalAccounts) {
		this.migratedUserHasExternalAccounts = migratedUserHasExternalAccounts;
	}

	@Override
	public boolean isDisplayProductListProductInformation() {
		return displayProductListProductInformation;
	}

	public void setDisplayProductListProductInformation(
			boolean displayProductListProductInformation) {
		this.displayProductListProductInformation = displayProductListProductInformation;
	}

	@Override
	public int getNumberOfAccounts() {
		return numberOfAccounts;
	}

	public void setNumberOfAccounts(int numberOfAccounts) {
		this.numberOfAccounts = numberOfAccounts;
	}

	@Override
	public int getNumberOfClosedAccountsMoved() {
		return numberOfClosedAccountsMoved;
	}

	public void setNumberOfClosedAccountsMoved(int numberOfClosedAccountsMoved) {
		this.numberOfClosedAccountsMoved = numberOfClosedAccountsMoved;
	}

	@Override
	public int getNumberOfHiddenAccounts() {
		return numberOfHiddenAccounts;
	}

	public void setNumberOfHiddenAccounts(int numberOfHiddenAccounts) {
		this.numberOfHiddenAccounts = numberOfHiddenAccounts;
	}

	@Override
	public String getUserStartPagePreference() {
		return userStartPagePreference;
	}

	public void setUserStartPagePreference(String userStartPagePreference) {
		this.userStartPagePreference = userStartPagePreference;
	}

	@Override
	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	@Override
	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	@Override
	public List<OTPDisplayGroup> getDisplayGroups() {
		return this.displayGroups;
	}

	@Override
	public Attributes getDataAttributes() {
		return this.dataAttributes;
	}

	public void setDataAttributes(Attributes dataAttributes) {
		this.dataAttributes = dataAttributes;
	}

	@Override
	public BooleanMap getNavigationActionEntitlements() {
		return navigationActionEntitlements;
	}

	public void setNavigationActionEntitlements(BooleanMap navigationActionEntitlements) {
		this.navigationActionEntitlements = navigationActionEntitlements;
	}
}
