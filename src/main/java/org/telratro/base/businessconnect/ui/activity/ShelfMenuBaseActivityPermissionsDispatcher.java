/*
 * Routes the READ_PHONE_STATE runtime permission for ShelfMenuBaseActivity.
 * readPhoneStatePermissionWithCheck calls the activity's readPhoneStatePermission at once when the
 * permission is held. When a rationale is due, it passes a request object to
 * showRationaleForReadPhoneState; otherwise it asks the system with request code 0. The activity
 * forwards the system's answer to onRequestPermissionsResult, which maps it to
 * readPhoneStatePermission, showNeverAskAgain or onPermissionDenied.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.dorrifen.banking.permissions.PermissionRequest;
import com.dorrifen.banking.permissions.PermissionUtils;

import java.lang.ref.WeakReference;

final class ShelfMenuBaseActivityPermissionsDispatcher {

    private static final String[] PERMISSION_READPHONESTATEPERMISSION = new String[] {"android.permission.READ_PHONE_STATE"};


    private static final int REQUEST_READPHONESTATEPERMISSION = 0;

    private ShelfMenuBaseActivityPermissionsDispatcher() {
    }

    static void readPhoneStatePermissionWithCheck(ShelfMenuBaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READPHONESTATEPERMISSION)) {
            target.readPhoneStatePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READPHONESTATEPERMISSION)) {
            target.showRationaleForReadPhoneState(new ShelfMenuBaseActivityPermissionsDispatcher.ReadPhoneStatePermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_READPHONESTATEPERMISSION, REQUEST_READPHONESTATEPERMISSION);
        }
    }

        static void onRequestPermissionsResult(ShelfMenuBaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READPHONESTATEPERMISSION:
                // For a target SDK below M (23), the permission state itself is checked first; if
                // the permission is not held, the result is a denial whatever grantResults holds.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_READPHONESTATEPERMISSION)) {
                    target.onPermissionDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readPhoneStatePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_READPHONESTATEPERMISSION)) {
                    target.showNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
                break;
            // Any other request code is ignored.
            default:
                break;
        }
    }

    private static final class ReadPhoneStatePermissionPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so a pending rationale prompt does not keep the activity alive; proceed and
         * cancel do nothing once the activity is gone.
         */
        private final WeakReference<ShelfMenuBaseActivity> weakTarget;

        private ReadPhoneStatePermissionPermissionRequest(ShelfMenuBaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ShelfMenuBaseActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_READPHONESTATEPERMISSION, REQUEST_READPHONESTATEPERMISSION);
        }

        @Override
        public void cancel() {
            ShelfMenuBaseActivity target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
