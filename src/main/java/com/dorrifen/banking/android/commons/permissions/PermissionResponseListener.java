package com.dorrifen.banking.android.commons.permissions;

import java.util.ArrayList;

/**
 * Callers report the outcome of a permission request through one of these two methods.
 */
public interface PermissionResponseListener {

    /**
     * Invoked when all permission were granted.
     */
    void onPermissionsGranted();

    /**
     * Invoked when atleast one permission was denied.
     * @param permissionDatas data of each permission
     */
    void onPermissionsDenied(ArrayList<PermissionData> permissionDatas);
}
