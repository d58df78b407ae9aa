package com.dorrifen.banking.commons.plist.event;

import java.util.EventListener;

/**
 * Interface defining a listener for parsing events.
 * 
 * 
 */
public interface PListListener extends EventListener {

	/**
	 * An non recoverable error occured during parsing.
	 * 
	 * @param event
	 *            The event being sent.
	 */
	void fatalError(PListEvent event);

	/**
	 * Parsing finished successfully. The event holds the resulting PList
	 * instance.
	 * 
	 * @param event
	 *            The event being sent.
	 */
	void done(PListEvent event);

	/**
	 * A recoverable error occured during parsing. Parsing of the entire
	 * documenent will continue.
	 * 
	 * @param event
	 *            The event being sent.
	 */
	void error(PListEvent event);

	/**
	 * The parser thinks something is a little bit off but parsing is continuing
	 * anyway.
	 * 
	 * @param event
	 *            The event being sent.
	 */
	void warning(PListEvent event);

}
