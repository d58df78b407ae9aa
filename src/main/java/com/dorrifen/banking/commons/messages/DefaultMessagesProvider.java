/*
 * Returns an empty string for every message lookup and ignores the id and any arguments.
 */
package com.dorrifen.banking.commons.messages;

public class DefaultMessagesProvider implements MessagesProvider {

	@Override
	public String getMessage(final Object messageId) {
		return "";
	}

	@Override
	public String getMessage(final Object messageId, final Object... arguments) {
		return "";
	}

}
