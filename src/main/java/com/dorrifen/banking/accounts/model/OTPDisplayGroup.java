/*
 * One group of accounts for display: a key, a product group code, its accounts and total balances,
 * all held as plain mutable fields. Totals and the hidden-account count are stored values, not
 * computed from the accounts list, so they change only through their setters.
 */
package com.dorrifen.banking.accounts.model;

import java.util.List;

public class OTPDisplayGroup extends DisplayGroup {

	private boolean isProductGroup;
	private int productGroup;
	private int numberOfHiddenAccountsPerGroup;
	private String key;
	private List<OTPAccount> accounts;
	/**
	 * Stored Balance references returned as-is; null until set.
	 */
	private Balance totalAvailableBalance;
	private Balance totalCurrentBalance;

	public boolean isProductGroup() {
		return isProductGroup;
	}

	/**
	 * Named setIsProductGroup, so Jackson's default naming binds the JSON member 'isProductGroup'
	 * to it.
	 */
	public void setIsProductGroup(boolean isProductGroup) {
		this.isProductGroup = isProductGroup;
	}

	public int getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(int productGroup) {
		this.productGroup = productGroup;
	}

	public int getNumberOfHiddenAccountsPerGroup() {
		return numberOfHiddenAccountsPerGroup;
	}

	public void setNumberOfHiddenAccountsPerGroup(
			int numberOfHiddenAccountsPerGroup) {
		this.numberOfHiddenAccountsPerGroup = numberOfHiddenAccountsPerGroup;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<OTPAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<OTPAccount> accounts) {
		this.accounts = accounts;
	}

	public Balance getTotalAvailableBalance() {
		return totalAvailableBalance;
	}

	public void setTotalAvailableBalance(Balance totalAvailableBalance) {
		this.totalAvailableBalance = totalAvailableBalance;
	}

	public Balance getTotalCurrentBalance() {
		return totalCurrentBalance;
	}

	public void setTotalCurrentBalance(Balance totalCurrentBalance) {
		this.totalCurrentBalance = totalCurrentBalance;
	}
}
