/*
 * Stand-in for android.support.v13.app.FragmentCompat (support-v13): that library is not served to
 * this build, so this small replacement takes its place with the two calls the app makes, handing
 * on to the platform Fragment's own permission calls (API 23+; the app runs on a newer SDK).
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
