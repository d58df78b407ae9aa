package com.dorrifen.banking.android.commons.util;

import android.os.Build;

/**
 * Class that performs key android version checks.
 */
public final class AppVersion {

    /**
     * Holds only static checks, so it is never instantiated.
     */
    private AppVersion() { }

    /**
     * Does the device run at least Android 3.0 or higher?
     */
    public static boolean hasHoneycomb() {
        final int version = Build.VERSION.SDK_INT;
        // HONEYCOMB is API level 11.
        return version >= Build.VERSION_CODES.HONEYCOMB;
    }

}
