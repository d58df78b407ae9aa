package com.dorrifen.banking.android.commons.util;

import com.dorrifen.banking.android.commons.R;

/**
 * Centralise error message formatting.
 */
public class Error {

    /**
     * NONE carries 0 instead of a drawable id, so check icon before using it as a resource.
     * Several levels share a description, so a description cannot identify a level.
     */
    public enum LEVEL {
        NONE(0, "Info"),
        VERBOSE(R.drawable.ic_verbose, "Info"),
        DEBUG(R.drawable.ic_debug, "Info"),
        INFO(R.drawable.ic_info, "Info"),
        WARNING(R.drawable.ic_warning, "Warning"),
        ERROR(R.drawable.ic_error, "Error"),
        CRITICAL(R.drawable.ic_critical_error, "Error");

        public final int icon;
        public final String description;

        LEVEL(int icon, String description) {
            this.icon = icon;
            this.description = description;
        }
    }

    /**
     * Error messages are delimited by one or more of the following control characters.<br><br>
     *
     * {@link Error#ER}<br>
     * {@link Error#RC}<br>
     * {@link Error#CM}
     */

    public static final char ER = 0x0E;
    public static final char RC = 0x1E;
    public static final char CM = '&';

}
