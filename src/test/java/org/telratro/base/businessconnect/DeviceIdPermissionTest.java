/*
 * Checks when the home activity writes the device ID kept in secure preferences under k_device_id.
 * On a first start the ID must appear at once as 64 lowercase hex digits. With a simplified-logon
 * token stored and no ID, the activity must request READ_PHONE_STATE with code 0 and write the ID
 * once a granted result arrives. A denied result leads through two dialogs to clearing the app's
 * user data and finishing the screen. Secure preferences carry over between activities, so each
 * stage clears k_device_id and saves before the next activity is built.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.ng.recipe.base.ActivityBase;

/** The device ID of the home screen: without asking on a fresh install, else after the phone-state permission. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdPermissionTest {

    /**
     * Passed back to onRequestPermissionsResult in the same order as the request that asked()
     * checks.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    @Test
    public void theDeviceIdIsMadeWhenThePermissionIsGrantedAndTheAppIsLeftWhenRefused() throws Exception {
        Screens.onWifi();
        // a fresh install: the ID is made at once
        Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup();
        assertTrue(ActivityBase.getDefaultSecurePreference("k_device_id", null).matches("[0-9a-f]{64}"));

        // a user of simplified logon whose device ID is not stored yet is asked for the permission
        ActivityBase.setSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN", "token");
        ActivityBase.setDefaultSecurePreference("k_device_id", null);
        // Saved before the next build so the new activity reads no ID and has to ask for the
        // permission.
        ActivityBase.savePreferences();
        ShelfMenuBaseActivity granted = asked();
        // Granted in the shadow application before the result is delivered, so a permission check
        // made while handling the result also succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        granted.onRequestPermissionsResult(0, PHONE_STATE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(ActivityBase.getDefaultSecurePreference("k_device_id", null).matches("[0-9a-f]{64}"));

        // refused: try again or proceed; proceeding offers to clear the app's data, and the screen closes
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityBase.setDefaultSecurePreference("k_device_id", null);
        ActivityBase.savePreferences();
        ShelfMenuBaseActivity refused = asked();
        // With the rationale flag set, the denial is expected to show the never-ask message
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        refused.onRequestPermissionsResult(0, PHONE_STATE, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(refused.getString(R.string.device_id_permission_never_ask_msg), message(denied));
        // The negative button is the proceed choice, which is expected to bring up the clear-data
        // confirmation.
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The next dialog may appear only after a posted step, so the looper runs until a dialog
        // other than the first one is the latest.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != denied);
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(refused.getString(R.string.clear_user_pref_confirmation_msg), message(clear));
        // The positive button must both finish the screen and clear the user data through
        // ActivityManager, as its shadow records.
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(refused::isFinishing);
        assertTrue(shadowOf((ActivityManager) refused.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    /** The home screen asks for READ_PHONE_STATE as it starts. */
    private static ShelfMenuBaseActivity asked() {
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        return home;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
