/*
 * Sends log calls to a java.util.logging Logger, writing each entry as the tag, " : ", then the
 * text. The throwable variants also pass the throwable to the logger, so handlers can print its
 * stack trace.
 */
package com.dorrifen.banking.commons.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class DefaultLogProvider implements LogProvider {

    private Logger logger;

    public DefaultLogProvider() {
        // The logger name is the text of the package's toString(), not getName(), so any logging
        // configuration must use that exact string.
        String logName = getClass().getPackage().toString();
        logger = Logger.getLogger(logName);
        // This must run after Logger.getLogger, which registers the logger that the field then
        // holds. Setting FINE lets debug entries pass this logger's own level check, though
        // handlers still apply their own levels.
        LogManager.getLogManager().getLogger(logName).setLevel(Level.FINE);
    }
    
    @Override
    public void debug(final String tag, final String msg) {
    	logger.log(Level.FINE, tag + " : " + msg);
    }
    @Override
    public void error(final String tag, final Throwable e) {
    	// If the throwable has no localized message, string concatenation writes "null" after the
    	// tag.
    	logger.log(Level.SEVERE, tag + " : " + e.getLocalizedMessage(), e);
    }
    @Override
    public void error(final String tag, final String msg, final Throwable e) {
    	logger.log(Level.SEVERE, tag + " : " + msg, e);
    }
    @Override
    public void info(final String tag, final String msg) {
    	logger.log(Level.INFO, tag + " : " + msg);
    }
    @Override
    public void warn(final String tag, final String msg) {
    	logger.log(Level.WARNING, tag + " : " + msg);
    }
    @Override
    public void warn(final String tag, final Throwable e) {
    	logger.log(Level.WARNING, tag + " : " + e.getLocalizedMessage(), e);
    }
    @Override
    public void warn(final String tag, final String msg, final Throwable e) {
    	logger.log(Level.WARNING, tag + " : " + msg, e);
    }
}
