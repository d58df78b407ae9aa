/*
 * Implements LogProvider on top of android.util.Log, writing to logcat only when
 * Environment.isReleaseBuild() is false. Errors are also forwarded to Instrumentation in every
 * build type, while debug, info and warn output is dropped entirely in release. Any null tag,
 * message or throwable makes the call write one fixed debug line under this class's own tag
 * instead of the requested entry.
 */
package com.dorrifen.banking.android.commons.logging;

import android.util.Log;

import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.instrumentation.Instrumentation;
import com.dorrifen.banking.commons.logging.LogProvider;

public class AndroidLogProvider implements LogProvider {
    private static final String TAG = AndroidLogProvider.class.getSimpleName();
    private static final String INVALID_ARGUMENTS = "Invalid log line arguments";

    @Override
    @SuppressWarnings("unused")
    public void debug(String tag, String message) {
        if (tag == null || message == null) {
            invalidArguments();
            return;
        }
        if (!Environment.isReleaseBuild()) Log.d(tag, "" + message);
    }

    @Override
    @SuppressWarnings("unused")
    public void error(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
        // Logcat output depends on the build type, but the tracking event below does not.
        if (!Environment.isReleaseBuild()) {
            Log.e(tag, throwable.getLocalizedMessage(), throwable);
        }
        fireTrackingEvent(tag, throwable);
    }

    @Override
    @SuppressWarnings("unused")
    public void error(String tag, String message, Throwable throwable) {
        if (tag == null || message == null || throwable == null) {
            invalidArguments();
            return;
        }
        if (!Environment.isReleaseBuild()) {
            Log.e(tag, message, throwable);
        }
        fireTrackingEvent(tag, throwable);
    }

    /**
     * Only Exception subclasses reach Instrumentation, so an Error such as OutOfMemoryError is
     * logged but not reported. The text sent is the throwable's localized message, even when the
     * caller supplied its own message.
     */
    private void fireTrackingEvent(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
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
        if (!Environment.isReleaseBuild()) {
            Log.i(tag, "" + message);
        }
    }

    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, String message) {
        if (tag == null || message == null) {
            invalidArguments();
            return;
        }
        if (!Environment.isReleaseBuild()) Log.w(tag, message);
    }

    /**
     * The throwable's localized message becomes the log text; in this provider warnings never
     * reach Instrumentation.
     */
    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, Throwable throwable) {
        if (tag == null || throwable == null) {
            invalidArguments();
            return;
        }
        if (!Environment.isReleaseBuild()) {
            Log.w(tag, throwable.getLocalizedMessage(), throwable);
        }
    }

    @Override
    @SuppressWarnings("unused")
    public void warn(String tag, String message, Throwable throwable) {
        if (tag == null || message == null || throwable == null) {
            invalidArguments();
            return;
        }
        if (!Environment.isReleaseBuild()) {
            Log.w(tag, message, throwable);
        }
    }

    /**
     * Writes straight to logcat without the release-build check, so invalid calls show up in any
     * build type.
     */
    private boolean invalidArguments() {
        Log.d(TAG, INVALID_ARGUMENTS);
        return true;
    }
}
