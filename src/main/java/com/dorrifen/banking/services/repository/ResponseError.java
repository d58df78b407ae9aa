package com.dorrifen.banking.services.repository;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a response's "errors" array.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
