package com.dorrifen.banking.services.repository;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Specifies the return result for all repository return types.
 * @param <C>
 */
public class RepositoryResult<C> {
	private Calendar requestDateTime;
	private String status;
	private String version;
	private List<ResponseError> errors;
	private C content;
	
	/**
	 * Constructor.
	 * @param content
	 */
	public RepositoryResult(C content) {
		// This constructor leaves errors null; only the no-argument one starts with an empty list.
		this.content = content;
	}
	
	/**
	 * Constructor.
	 */
	public RepositoryResult() {
		// No content is set here; getContent returns null until setContent is called from a
		// subclass or this package.
		errors = new ArrayList<>();
	}
	
	/**
	 * Gets the repository status.
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the repository status.
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Gets the repository version.
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the repository version.
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Gets the repository errors.
	 * @return
	 */
	@JsonProperty("errors")
	public List<ResponseError> getErrors() {
		// Returns the stored list itself, so changes made by callers show up in this result.
		return errors;
	}
	
	/**
	 * Sets the repository errors.
	 * @param errors
	 */
	@JsonProperty("errors")
	public void setErrors(List<ResponseError> errors) {
		// Stores the given list as is, and null is accepted.
		this.errors = errors;
	}
	
	/**
	 * Gets the object for whatever was requested via the Repository.
	 * @return The content.
	 */
	public C getContent() {
		return content;
	}
	
	/**
	 * Sets the content for the Repository result.
	 * @param content
	 */
	protected void setContent(C content) {
		this.content = content;
	}
	
	/**
	 * Gets the date and time when this request was sent to the Repository.
	 * @return
	 */
	public Calendar getRequestDateTime() {
		return requestDateTime;
	}

	/**
	 * Sets the date and time when this request was sent to the Repository.
	 * @param callDateTime
	 */
	public void setRequestDateTime(Calendar callDateTime) {
		// Stores the Calendar itself, so later changes to it show through.
		this.requestDateTime = callDateTime;
	}
}
