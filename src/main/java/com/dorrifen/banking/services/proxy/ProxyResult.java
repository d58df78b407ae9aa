package com.dorrifen.banking.services.proxy;

import java.util.Calendar;

/**
 * Specifies a generic return result for all proxy return types.
 * @param <C>
 */
public class ProxyResult<C> {
	/**
	 * Stays null until setRequestDateTime is called; no constructor fills it.
	 */
	private Calendar requestDateTime;
	private C content;
	
	/**
	 * Constructor.
	 * @deprecated Sets all fields based on the provided values rather than using setter methods.
	 */
	@Deprecated
	public ProxyResult() {
	}
	
	/**
	 * Constructor.
	 * @param content
	 * @deprecated Sets all fields based on the provided values rather than using setter methods.
	 */
	@Deprecated
	public ProxyResult(C content) {
		this.content = content;
	}
	
	/**
	 * Gets the object for whatever was requested via the proxy.
	 * @return The content.
	 */
	public final C getContent() {
		// Final, so subclasses cannot change how content is returned. They add accessors such as
		// getContentStream instead.
		return content;
	}
	
	/**
	 * Sets the content for the proxy result.
	 * @param content
	 */
	public final void setContent(C content) {
		this.content = content;
	}
	
	/**
	 * Gets the date and time when this request was sent to the proxy.
	 * @return
	 */
	public Calendar getRequestDateTime() {
		return requestDateTime;
	}

	/**
	 * Sets the date and time when this request was sent to the proxy.
	 * @param callDateTime
	 */
	public void setRequestDateTime(Calendar callDateTime) {
		this.requestDateTime = callDateTime;
	}
}
