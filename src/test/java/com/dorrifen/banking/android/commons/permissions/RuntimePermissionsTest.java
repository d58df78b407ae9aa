/*
 * Setup registers no-op tracking and init providers and starts DownloadScreen, whose download()
 * asks AppPermissionHandler for both storage permissions. answer() plays the user's reply by
 * setting the rationale flag on each storage permission and delivering a result, which the screen
 * routes to onPermissionsGranted or onPermissionsDenied. The second test sets grants and rationale
 * flags through shadows and checks the PermissionUtils helpers against them.
 */
package com.dorrifen.banking.android.commons.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dorrifen.banking.android.commons.app.AppInitProvider;
import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.permissions.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A storage permission request made through AppPermissionHandler ends in the granted, denied or
 * never-ask-again callback, as the user answers; PermissionUtils reads the same state for the
 * generated dispatchers.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest {

    /**
     * The request and result arrays are compared in this order, WRITE first.
     */
    private static final String[] STORAGE = {PermissionConstants.WRITE_EXTERNAL_STORAGE, PermissionConstants.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadScreen screen;

    @Before
    public void setUp() {
        // the app's own providers, as ModuleLoader will register them
        CommonsRegistry.INSTANCE.register(TrackingProvider.class, (TrackingProvider) Proxy.newProxyInstance(
                TrackingProvider.class.getClassLoader(), new Class<?>[] {TrackingProvider.class}, (p, m, a) -> null));
        // Both are registered before the screen is built, so the base screen finds them when it
        // starts.
        CommonsRegistry.INSTANCE.register(AppInitProvider.class, activity -> { });
        screen = Robolectric.buildActivity(DownloadScreen.class).setup().get();
    }

    @Test
    public void requestReachesDeniedNeverAskAgainAndGranted() {
        // Neither permission is held, so a platform request for both goes out with the given code.
        screen.download();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(PermissionConstants.PERMISSIONS_REQUEST_CODE, request.requestCode);

        // refused once: the system will ask for a rationale next time
        answer(true, PackageManager.PERMISSION_DENIED);
        // refused with "don't ask again"
        answer(false, PackageManager.PERMISSION_DENIED);
        // The grant is also what lets the later download() find both permissions held.
        shadowOf(app).grantPermissions(STORAGE);
        answer(false, PackageManager.PERMISSION_GRANTED);
        // One outcome per answer: rationale on gives denied, rationale off gives never ask again,
        // granted results give granted.
        assertEquals("[denied, never ask again, granted]", screen.outcomes.toString());

        // all held: nothing more is asked
        screen.download();
        // The last request is the same object as the first, so download() made no new request once
        // both were held.
        assertTrue(request == shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void dispatcherChecksReadTheSameState() {
        // At first nothing is granted and no rationale is set.
        assertFalse(PermissionUtils.hasSelfPermissions(screen, STORAGE));
        assertFalse(PermissionUtils.shouldShowRequestPermissionRationale(screen, STORAGE));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionConstants.READ_EXTERNAL_STORAGE, true);
        // One permission needing a rationale makes the whole array need one.
        assertTrue(PermissionUtils.shouldShowRequestPermissionRationale(screen, STORAGE));

        shadowOf(app).grantPermissions(PermissionConstants.WRITE_EXTERNAL_STORAGE);
        // With only WRITE granted the array is not granted; each permission must be held.
        assertFalse(PermissionUtils.isPermissionsGranted(screen, STORAGE));
        shadowOf(app).grantPermissions(PermissionConstants.READ_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.hasSelfPermissions(screen, STORAGE));
        assertTrue(PermissionUtils.isPermissionsGranted(screen, STORAGE));

        // True only when every result is PERMISSION_GRANTED.
        assertTrue(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        assertFalse(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        // a cancelled request comes back with no results
        assertFalse(PermissionUtils.verifyPermissions());
        // Read from the screen's application info.
        assertEquals(25, PermissionUtils.getTargetSdkVersion(screen));
    }

    /**
     * Sets the rationale flag on every storage permission, then delivers the same result for both
     * under the shared request code.
     */
    private void answer(boolean rationale, int result) {
        for (String permission : STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        screen.onRequestPermissionsResult(PermissionConstants.PERMISSIONS_REQUEST_CODE, STORAGE, new int[] {result, result});
    }

    /** A screen that asks for storage before a download, as the app's screens do. */
    public static class DownloadScreen extends BaseAppCompatActivity implements PermissionResponseListener {
        /**
         * Outcome labels, in the order the callbacks ran.
         */
        final List<String> outcomes = new ArrayList<>();

        @Override
        protected int getContentLayout() {
            return android.R.layout.simple_list_item_1;
        }

        void download() {
            AppPermissionHandler.requestPermissions(this, STORAGE, PermissionConstants.PERMISSIONS_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The base class gets the result first; only PERMISSIONS_REQUEST_CODE is then routed
            // here, and other codes are ignored.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == PermissionConstants.PERMISSIONS_REQUEST_CODE) {
                // Decides from the permissions and results arrays passed in.
                if (AppPermissionHandler.wasPermissionGranted(permissions, grantResults)) {
                    onPermissionsGranted();
                } else {
                    // getPermissionsData is given the activity along with both arrays.
                    onPermissionsDenied(AppPermissionHandler.getPermissionsData(this, permissions, grantResults));
                }
            }
        }

        @Override
        public void onPermissionsGranted() {
            outcomes.add("granted");
        }

        @Override
        public void onPermissionsDenied(ArrayList<PermissionData> permissionDatas) {
            // Only the first entry is read, and get(0) needs at least one: granted wins, otherwise
            // a rationale means denied and none means never ask again.
            PermissionData first = permissionDatas.get(0);
            outcomes.add(first.getIsPermissionGranted() ? "granted"
                    : first.getIsShowPermissionRationale() ? "denied" : "never ask again");
        }
    }
}
