/*
 * Request code and Android permission names shared by callers of AppPermissionHandler; the code
 * marks this app's permission request when the results come back.
 */
package com.dorrifen.banking.android.commons.permissions;

import android.Manifest;

/**
 * Constants for permission
 */
public interface PermissionConstants {

    int PERMISSIONS_REQUEST_CODE = 103;
    String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    String READ_EXTERNAL_STORAGE =  Manifest.permission.READ_EXTERNAL_STORAGE;
    String READ_PHONE_STATE =  Manifest.permission.READ_PHONE_STATE;
    String CALL_PHONE =  Manifest.permission.CALL_PHONE;
}
