package com.dorrifen.banking.commons.net;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility which returns the time in the calendar which is local to the server.
 * 
 */
public abstract class ServerTime {
    
    /**
     * If this zone id is unknown, TimeZone falls back to GMT without raising an error.
     */
    private static final String SERVER_TIMEZONE = "Australia/Sydney";

    private ServerTime() {
        // Force private constructor.
    }
    
    /**
     * Returns the calendar time for the server timezone.
     * 
     * @return the current time in the server timezone.
     */
    public static Calendar now() {
        // A new Calendar is created on each call, so callers may change it without affecting
        // others.
        return GregorianCalendar.getInstance(TimeZone.getTimeZone(SERVER_TIMEZONE));
    }

}
