package com.dorrifen.banking.commons.plist.event;

import com.dorrifen.banking.commons.plist.model.PList;
import com.dorrifen.banking.commons.plist.xml.PListDefaultHandler;

import java.util.EventObject;

/**
 * An event object produced by a PListDefaultHandler. This object should be sent
 * to a PListListener when all data has been successfully parsed or if a parsing
 * error occurs.
 * 
 * 
 */
public class PListEvent extends EventObject {

	/** The PList created by the PListDefaultHandler. */
	private transient PList pList;
	/** The Exception thrown if a parsing error occured. */
	private Exception exception;

	/** serial version identifier */
    private static final long serialVersionUID = 8325131107238440247L;
	
	/**
	 * Create a new PListEvent. This event signals that the end of the document
	 * has been reached and successfully parsed.
	 * 
	 * @param source
	 *            The object originating this event. In this case, should be an
	 *            instance of PListDefaultHandler.
	 * @param pList
	 *            The PList object to be sent back to the PListListener.
	 */
	public PListEvent(final PListDefaultHandler source, final PList pList) {
		// In a success event the exception stays null.
		super(source);
		this.pList = pList;
	}

	/**
	 * Create a new PListEvent instance signalling that a parsing error has
	 * occured.
	 * 
	 * @param source
	 *            The PListDefaultHandler originating this event.
	 * @param e
	 *            The Exception raised by the PListDefaultHandler.
	 */
	public PListEvent(final PListDefaultHandler source, final Exception e) {
		// In a failure event the PList stays null, so listeners must check which one is set.
		super(source);
		exception = e;
	}

	/**
	 * @return The PList instance that was built by the PListDefaultHandler.
	 */
	public PList getPList() {
		// The field is transient, so this returns null after deserialization even for a success
		// event.
		return pList;
	}

	/**
	 * @return The Exception raised during the parsing process.
	 */
	public Exception getException() {
		// Unlike the PList, the exception is kept when the event is serialized.
		return exception;
	}

}
