package com.dorrifen.banking.commons.concurrent;

import com.dorrifen.banking.commons.logging.Log;

/**
 * Logs an exception that escaped a background task. The thread ends; the process goes on.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = DefaultUncaughtExceptionHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.error(TAG, "Uncaught exception in thread " + (thread != null ? thread.getName() : null), ex);
    }
}
