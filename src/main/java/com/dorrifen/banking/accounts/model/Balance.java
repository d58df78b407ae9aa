package com.dorrifen.banking.accounts.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * An amount of money with its currency, as sent for an account or a group total. Members the
 * payload adds beyond these are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Balance {

	/**
	 * Bound from a JSON number or numeric string; null when the payload omits it.
	 */
	private BigDecimal amount;
	private String currency;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
