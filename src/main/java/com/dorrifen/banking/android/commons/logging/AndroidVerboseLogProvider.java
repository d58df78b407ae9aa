/*
 * Follows the same LogProvider contract as AndroidLogProvider but has no build-type check, so
 * every valid call reaches logcat. Errors and all warnings are forwarded to Instrumentation. Each
 * warning is wrapped in the private VerboseWarningException so it fits the exception-only
 * reporting path. Null arguments produce one fixed debug line under this class's tag instead.
 */
package com.dorrifen.banking.android.commons.logging;

import android.util.Log;

import com.dorrifen.banking.commons.instrumentation.Instrumentation;
import com.dorrifen.banking.commons.logging.LogProvider;

public class AndroidVerboseLogProvider implements LogProvider {
    private static final String TAG = AndroidVerboseLogProvider.class.getSimpleName();
    private static final String INVALID_ARGUMENTS = "Invalid log line arguments";

    @Override
    @SuppressWarnings("unused")
    public void debug(String tag, String message) {
        if (tag == null || message == null) {
            invalidArguments();
            return;
        }
        Log.d(tag, "" + message);
    }

    @Override
    @SuppressWarnings("unused")
    public void error(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
        Log.e(tag, throwable.getLocalizedMessage(), throwable);
        fireTrackingEvent(tag, throwable);
    }

    @Override
    @SuppressWarnings("unused")
    public void error(String tag, String message, Throwable throwable) {
        if (tag == null || message == null || throwable == null) {
            invalidArguments();
            return;
        }
        Log.e(tag, message, throwable);
        fireTrackingEvent(tag, throwable);
    }

    private void fireTrackingEvent(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
        // An Error passed to error() is logged but skipped here; the warning wrappers always pass
        // this check because they extend Exception.
        if (throwable instanceof Exception) {
            Instrumentation.sendExceptionMessage(tag, throwable.getLocalizedMessage(), (Exception)throwable);

        }
    }

    @Override
    @SuppressWarnings("unused")
    public void info(String tag, String message) {
        if (tag == null || message == null) {
            invalidArguments();
            return;
        }
        Log.i(tag, "" + message);
    }

    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, String message) {
        if (tag == null || message == null) {
            invalidArguments();
            return;
        }
        Log.w(tag, message);
        // A plain message has no throwable, so a new wrapper carries it and Instrumentation
        // receives that message as the localized message.
        fireTrackingEvent(tag, new VerboseWarningException(message));
    }

    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
        Log.w(tag, throwable.getLocalizedMessage(), throwable);
        // A wrapper built from only a cause takes the cause's toString() as its message, so an
        // IOException("timeout") is reported as "java.io.IOException: timeout".
        fireTrackingEvent(tag, new VerboseWarningException(throwable));
    }

    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, String message, Throwable throwable) {
        if (tag == null || message == null || throwable == null) {
            invalidArguments();
            return;
        }
        Log.w(tag, message, throwable);
        // The caller's message becomes the reported text, and the original throwable is kept as
        // the cause.
        fireTrackingEvent(tag, new VerboseWarningException(message, throwable));
    }

    private boolean invalidArguments() {
        Log.d(TAG, INVALID_ARGUMENTS);
        return true;
    }

    /**
     * Exists only to turn warnings into Exceptions for fireTrackingEvent; nothing shown here
     * throws it.
     */
    private static class VerboseWarningException extends Exception {
        public VerboseWarningException(Throwable throwable) {
            super(throwable);
        }

        public VerboseWarningException(String message) {
            super(message);
        }

        public VerboseWarningException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
