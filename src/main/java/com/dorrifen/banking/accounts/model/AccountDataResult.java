package com.dorrifen.banking.accounts.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorrifen.banking.authentication.AuthenticationState;
import com.dorrifen.banking.services.repository.RepositoryResult;

public class AccountDataResult extends RepositoryResult<AccountData> {

	private AuthenticationState responseStatus;
	private String apiVersion;

	/**
	 * Starts with an empty OTPAccountData as content, so getAccountData() has an object before
	 * "data" is bound.
	 */
	public AccountDataResult() {
		super(new OTPAccountData());
	}
	
	public AccountData getAccountData() {
		return this.getContent();
	}

	/**
	 * Binds the JSON "data" member. Any serviceStatus on the incoming object is replaced with this
	 * result's responseStatus when one is present.
	 */
	@JsonProperty("data")
	public void setAccountData(OTPAccountData accountData) {
		if (this.responseStatus != null) {
			accountData.setServiceStatus(this.responseStatus);
		}
		this.setContent(accountData);
	}
	
	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}



}
