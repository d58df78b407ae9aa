/*
 * Wraps the support-library FragmentCompat permission calls for a framework Fragment, merging
 * rationale checks over several permissions.
 */
package com.dorrifen.banking.permissions.v13;

import android.app.Fragment;
import android.support.v13.app.FragmentCompat;

/**
 * Safe access to permission-specific methods in Android API >= 13
 */
public final class V13Access {

    /**
     * Package-private, so instances are created only within this package.
     */
    V13Access() {
    }

    /**
     * True if any permission needs a rationale; after the first true, short-circuit || skips the
     * remaining queries. An empty list gives false.
     */
    public boolean shouldShowRequestPermissionRationale(Fragment fragment, String... needPermissions) {
        boolean shouldShow = false;
        for (String permission : needPermissions) {
            shouldShow = shouldShow ||
                    FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission);
        }
        return shouldShow;
    }

    public void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        FragmentCompat.requestPermissions(fragment, permissions, requestCode);
    }
}
