/*
 * Drives the dialogs shown around the runtime permission used for the device id. When the
 * permission is granted, the device id is fetched directly. When it is denied, the user can retry
 * through the listener or proceed. Proceeding leads to a confirmation that either clears all app
 * user data and then finishes the activity, or only finishes it. onPermissionNeverAskAgain offers
 * the app's system settings page instead of a retry, and showPermissionRationale explains the
 * request and resumes the pending PermissionRequest on OK. Every dialog goes through
 * SBGDefaultDialog.showPermissionDialog on the activity passed in, and that same activity is the
 * one finished.
 */
package org.telratro.base.businessconnect.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorrifen.banking.permissions.PermissionRequest;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.listener.OnRequestPermissionListener;
import org.telratro.base.businessconnect.util.HashAlgorithm;
import org.telratro.ng.recipe.interfaces.OnDialogButtonClickListener;
import org.telratro.ng.recipe.view.SBGDefaultDialog;

public class PermissionFlowManager {

    /**
     *
     * @param activity Current visible activity.
     * @param onRequestPermissionListener Listener instance.
     * @param wasPermissionGranted True if the permission was granted.
     */
    public void onRequestPermissionsResult(final Activity activity,
                                           final OnRequestPermissionListener onRequestPermissionListener,
                                           boolean wasPermissionGranted) {
        // On grant no dialog is shown; the device id lookup runs straight away on this activity.
        if (wasPermissionGranted) {
            //Permission granted, so get the device id.
            HashAlgorithm.getUniqueDeviceId(activity, false);
        } else {
            // Denial reuses the never-ask message but offers a try-again button. The retry goes
            // through the listener because this class holds no PermissionRequest of its own.
            SBGDefaultDialog.showPermissionDialog(activity,
                    null,
                    activity.getString(R.string.device_id_permission_never_ask_msg),
                    activity.getString(R.string.btn_try_again),
                    activity.getString(R.string.proceed),
                    new OnDialogButtonClickListener() {
                        @Override
                        public void onDialogPositiveBtnClick() {
                            // With a null listener the try-again button triggers nothing here.
                            if (onRequestPermissionListener != null) {
                                onRequestPermissionListener.onRequestPermission();
                            }
                        }

                        @Override
                        public void onDialogNegativeBtnClick() {
                            // Proceeding without the permission does not continue into the app. It
                            // leads to the clear-data confirmation, and every choice there ends by
                            // finishing the activity.
                            getUserConfirmationToClearAppData(activity);
                        }
                    });
        }
    }

    /**
     * Clear the app data informing the user first.
     *
     * @param activity Current visible activity.
     */
    private void getUserConfirmationToClearAppData(final Activity activity) {
        SBGDefaultDialog.showPermissionDialog(activity,
                null,
                activity.getString(R.string.clear_user_pref_confirmation_msg),
                activity.getString(R.string.btn_clear),
                activity.getString(R.string.cancel),
                new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogPositiveBtnClick() {
                        // Data is cleared before the finish. Below API 23 clearPreferences does
                        // nothing, so only the finish happens.
                        clearPreferences(activity);
                        finishActivity(activity);
                    }

                    @Override
                    public void onDialogNegativeBtnClick() {
                        finishActivity(activity);
                    }
                });
    }

    /**
     *
     * @param activity Current visible activity.
     */
    public void onPermissionNeverAskAgain(final Activity activity) {
        SBGDefaultDialog.showPermissionDialog(activity,
                null,
                activity.getString(R.string.device_id_permission_never_ask_msg),
                activity.getString(R.string.btn_settings),
                activity.getString(R.string.proceed),
                new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogPositiveBtnClick() {
                        // Opens this app's details screen in system settings, built from its
                        // package name. The current activity is then finished at once rather than
                        // waiting for the user to return.
                        activity.startActivity(
                                new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                        finishActivity(activity);
                    }

                    @Override
                    public void onDialogNegativeBtnClick() {
                        getUserConfirmationToClearAppData(activity);
                    }
                }
        );
    }

    /**
     *
     * @param activity Current visible activity.
     * @param permissionRequest Request object that needs to be executed.
     */
    public void showPermissionRationale(final Activity activity, final PermissionRequest permissionRequest) {
        SBGDefaultDialog.showPermissionDialog(activity,
                null,
                activity.getString(R.string.device_id_permission_rationale_msg),
                activity.getString(R.string.btn_ok),
                null,
                new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogPositiveBtnClick() {
                        // Only the positive button acts: proceed() continues the request that the
                        // permission library paused to show this rationale.
                        permissionRequest.proceed();
                    }

                    @Override
                    public void onDialogNegativeBtnClick() {
                        //Nothing to do on this scenario.
                    }
                });
    }

    /**
     * Clear preferences only when app is running in api level 23 and above.
     * @param activity Current visible activity.
     */
    private void clearPreferences(final Activity activity){
        // Below API 23 nothing is cleared, and callers still finish the activity afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.clearApplicationUserData();
        }
    }

    private void finishActivity(Activity activity){
        activity.finish();
    }
}
