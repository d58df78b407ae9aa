package org.telratro.ng.recipe.util;

import org.telratro.ng.recipe.R;

/**
 * 
 * <code>Error</code> groups the definitions used to describe a generic
 * warning, error or notice.
 * 
 * <br/>
 * <br/>
 * It holds the {@code Error.LEVEL} enumeration, which allows to classify the
 * severity of the error.
 * 
 */
public class Error {
	/**
	 * 
	 * <code>LEVEL</code> is an enumeration of the several error severity levels.
	 * Error level is defined as follows:
	 * 
	 * <ul>
	 * <li>{@link #NONE} : None/Unknown;</li>
	 * <li>{@link #VERBOSE} : Verbose error log entry;</li>
	 * <li>{@link #DEBUG} : Debug/Development related information;</li>
	 * <li>{@link #INFO} : Informative feedback;</li>
	 * <li>{@link #WARNING} : Severity Warning;</li>
	 * <li>{@link #ERROR} : General, non critical, error;</li>
	 * <li>{@link #CRITICAL} : Critical/Unrecoverable error.</li>
	 * </ul>
	 * 
	 * <br/>
	 * <br/>
	 * Each level has an icon and a description, which can be used for
	 * respectively user alert identification and description.
	 * 
	 */
	public static enum LEVEL {
		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error without any further information about the error itself.
		 * 
		 */
		NONE(0, "Info"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports a
		 * verbose log entry.
		 * 
		 */
		VERBOSE(R.drawable.ic_verbose, "Info"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error that is triggered during development and debug time only.
		 * 
		 */
		DEBUG(R.drawable.ic_debug, "Info"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error that is classified as Informational.
		 * 
		 */
		INFO(R.drawable.ic_info, "Info"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error that is classified as Warning.
		 * 
		 */
		WARNING(R.drawable.ic_warning, "Warning"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error that is classified as non-critical Error.
		 * 
		 */
		ERROR(R.drawable.ic_error, "Error"),

		/**
		 * 
		 * One of the possible levels that can be used for errors. Reports an
		 * error that is classified as Critical.
		 * 
		 */
		CRITICAL(R.drawable.ic_critical_error, "Error");

		/**
		 * 
		 * Attests the id of the resource/drawable for the alert icon to be used
		 * with the current error level.
		 * 
		 */
		public final int icon;

		/**
		 * 
		 * Attests the description to be used for the current error level.
		 * 
		 */
		public final String description;

		/**
		 * Initializes a new instance of <code>LEVEL</code> with the specified
		 * icon and human readable description.
		 * 
		 * @param icon
		 *            The id of the drawable/resource to be used as the icon for
		 *            the error severity level.
		 * @param description
		 *            The human readable text to describe the error level.
		 */
		private LEVEL( final int icon, final String description )
		{
			// icon holds a drawable resource id. NONE passes 0 instead of a drawable, so code that
			// shows the icon must cope with a level that has none.
			this.icon = icon;
			// description is a display label and is not unique: NONE, VERBOSE, DEBUG and INFO all
			// use "Info", and ERROR and CRITICAL both use "Error". It cannot be mapped back to a
			// level.
			this.description = description;
		}
	}
}
