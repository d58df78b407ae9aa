package org.telratro.base.businessconnect.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpResponse;

import java.io.Closeable;
import java.io.IOException;

import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.ng.recipe.environment.Environment;

public class Utils {

    private static final String LOG_TAG = Utils.class.getSimpleName();

    /**
     * True for null or "", and false for whitespace-only text.
     */
    public static boolean isEmptyString(final String s) {
        if (s == null || s.isEmpty()) {
            return true;
        }
        return false;
    }
    /**
     * Returns the package's launch intent, or null when the package is not installed. It is also
     * null for an installed package that has no launcher activity.
     */
    public static Intent isPackageExisted(final Context contenxt,
                                          final String targetPackage) {
        Intent retVal = null;
        final PackageManager pm = contenxt.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            retVal = pm.getLaunchIntentForPackage(targetPackage);
        } catch (final PackageManager.NameNotFoundException e) {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Closes a {@link Closeable} quietly without throwing an {@link IOException}.
     *
     * @param closeable the {@code Closeable} to be closed; if null, nothing is done.
     */
    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException ioe) {
                // Failures on close are only logged at debug level and never rethrown.
                Environment.logDebug(LOG_TAG, ioe);
            }
        }
    }

    /**
     * Closes a {@link HttpResponse} quietly without throwing an {@link HttpClientException}.
     *
     * @param httpResponse the {@code HttpResponse} to be closed; if null, nothing is done.
     */
    public static void closeQuietly(@Nullable final HttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                httpResponse.close();
            } catch (final HttpClientException ioe) {
                // The same applies here: a failed close is logged at debug level and not rethrown.
                Environment.logDebug(LOG_TAG, ioe);
            }
        }
    }


    /**
     * True when the saved simplified-logon token is null or empty, so any saved token counts as
     * not fresh.
     */
    public static boolean isAppFreshInstall() {
        String savedSLToken = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");
        return TextUtils.isEmpty(savedSLToken);
    }
}
