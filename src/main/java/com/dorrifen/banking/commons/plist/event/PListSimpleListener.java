package com.dorrifen.banking.commons.plist.event;

/**
 * Simple listener partial implementation. Empty methods are provided so that not
 * all of the methods need to be overridden.
 * 
 * 
 */
public abstract class PListSimpleListener implements PListListener {

	/**
	 * Recoverable errors and warnings are ignored unless overridden; done() has no default and
	 * must be written.
	 */
	@Override
	public void error(final PListEvent event) {

	}

	@Override
	public void fatalError(final PListEvent event) {

	}

	@Override
	public void warning(final PListEvent event) {

	}

}
