/*
 * Static logging facade that passes each call unchanged to the LogProvider found in
 * CommonsRegistry, so callers never hold a provider themselves.
 */
package com.dorrifen.banking.commons.logging;

import com.dorrifen.banking.commons.CommonsRegistry;

/**
 * <b>Logger Facade Class</b>.
 *
 */
public final class Log {
	
    /**
     * This stays null until the first logging call, and after that it keeps the provider from the
     * registry.
     */
    private static LogProvider logProvider;
	
    /** Hide utility class constructor. */
    private Log() {
        // constructor should not be visible
    }
    
    /**
     * The registry is only asked while the cache is null, so a provider registered after the first
     * log call is never picked up here.
     */
    private static LogProvider getLogProvider() {
    	if (null == logProvider) {
    		logProvider = CommonsRegistry.INSTANCE.lookup(LogProvider.class);
    	}
    	return logProvider;
    }
    
    public static void debug(final String tag, final String msg) {
    	getLogProvider().debug(tag, msg);
    }
    public static void error(final String tag, final Throwable e) {
    	getLogProvider().error(tag, e);
    }
    public static void error(final String tag, final String msg, final Throwable e) {
    	getLogProvider().error(tag, msg, e);
    }
    public static void info(final String tag, final String msg) {
    	getLogProvider().info(tag, msg);
    }
    public static void warn(final String tag, final Throwable e) {
    	getLogProvider().warn(tag, e);
    }
    public static void warn(final String tag, final String msg) {
    	getLogProvider().warn(tag, msg);
    }
    public static void warn(final String tag, final String msg, final Throwable e) {
    	getLogProvider().warn(tag, msg, e);
    }
}
