/*
 * One permission's outcome as built by AppPermissionHandler.getPermissionsData, the kind of list
 * PermissionResponseListener.onPermissionsDenied receives.
 */
package com.dorrifen.banking.android.commons.permissions;

/**
 * This Model represents the data for a permission which is granted or denied
 */
public class PermissionData {
    /**
     * Permission name exactly as requested, for example Manifest.permission.CALL_PHONE.
     */
    private String mPermission;
    /**
     * True only when the grant result equalled PackageManager.PERMISSION_GRANTED.
     */
    private boolean mIsPermissionGranted;
    /**
     * Copies ActivityCompat.shouldShowRequestPermissionRationale as it stood when
     * getPermissionsData ran.
     */
    private boolean mIsShowPermissionRationale;

    public String getPermission() {
        return mPermission;
    }

    public void setPermission(String mPermission) {
        this.mPermission = mPermission;
    }

    public boolean getIsPermissionGranted() {
        return mIsPermissionGranted;
    }

    public void setIsPermissionGranted(boolean mIsPermissionGranted) {
        this.mIsPermissionGranted = mIsPermissionGranted;
    }

    public boolean getIsShowPermissionRationale() {
        return mIsShowPermissionRationale;
    }

    public void setIsShowPermissionRationale(boolean mIsShowPermissionRationale) {
        this.mIsShowPermissionRationale = mIsShowPermissionRationale;
    }

}
