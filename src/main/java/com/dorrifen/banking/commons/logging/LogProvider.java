/*
 * Logging contract behind the Log facade. Each level takes a tag with a message, a throwable, or
 * both.
 */
package com.dorrifen.banking.commons.logging;

/**
 * Interface for use when providing custom log messages.
 */
public interface LogProvider {
    
    void debug(String tag, String message);
    
    void error(String tag, Throwable throwable);
    
    void error(String tag, String message, Throwable throwable);
    
    void info(String tag, String message);
    
    void warn(String tag, Throwable throwable);
    
    void warn(String tag, String message);
    
    void warn(String tag, String message, Throwable throwable);
}
