package com.dorrifen.banking.android.commons.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers around the runtime permission API: they request missing permissions and interpret
 * the arrays passed to onRequestPermissionsResult.
 */
public class AppPermissionHandler {

    /**
     * Helper function which requests all given permissions for the activity
     * that have not been granted yet.
     * @param activity activity associated with this request
     * @param listOfPermissionToRequest list of permissions to be requested.
     * @param requestCode request code for the request
     */
    public static void requestPermissions(Activity activity, String[] listOfPermissionToRequest, int requestCode) {
        // Collects the permissions that are not granted yet.
        List<String> permissionsToBeRequestedList = new ArrayList<>();

        // Input order is kept, and duplicates in the input are requested twice.
        for (String permission : listOfPermissionToRequest) {
            if (!checkPermissionGranted(activity, permission)) {
                permissionsToBeRequestedList.add(permission);
            }
        }

        // When every permission is already granted, no request is made and no
        // onRequestPermissionsResult callback follows, so callers must handle that case
        // themselves.
        if (permissionsToBeRequestedList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsToBeRequestedList.toArray(new String[permissionsToBeRequestedList.size()]), requestCode);
        }
    }

    /**
     * This is a helper function which checks if the permission is granted.
     * @param activity if activity which will be passed as a context to checkpermission api.
     * @param permissionToCheckAgainst permission name to check against.
     * @return true if permission is granted otherwise false.
     */
    public static boolean checkPermissionGranted (Activity activity, String permissionToCheckAgainst) {

        boolean checkPermissionGranted;

        //Temporary Variable to hold the return value of the check.
        int permissionState = ActivityCompat.checkSelfPermission(activity, permissionToCheckAgainst);

        // Result of permission check against the permission in quetsion.
        checkPermissionGranted = permissionState == PackageManager.PERMISSION_GRANTED;

        return checkPermissionGranted;
    }

    /**
     * This helper function helps to verify if all requested permission was granted.
     * The grant results array must have at least as many entries as the permissions array.
     * @param requestedPermissions array of the permissions which were requested.
     * @param grantResults array of the grant results for the requested permissions.
     * @return  true if ALL permission were granted.
     */
    public static boolean wasPermissionGranted (String [] requestedPermissions, int grantResults []) {

        // An empty permissions array leaves this true, so "all granted" holds for no permissions.
        boolean wasPermissionGranted = true;

        //Check if any permission has been denied.
        for (int permissionCounter = 0; permissionCounter < requestedPermissions.length; permissionCounter++) {
            // grantResults is read at the same position as requestedPermissions, and the
            // loop stops at the first denial.
            if (grantResults[permissionCounter] != PackageManager.PERMISSION_GRANTED) {
                wasPermissionGranted =  false;
                break;
            }
        }

        return wasPermissionGranted;
    }

    /**
     * This method returns the data associated with a set of permissions.
     * The data contains if the permission was granted and if the permission rationale should be shown.
     * @param activity that makes a call to this method
     * @param permissionsArray array of the permissions which were requested
     * @param grantResultsArray array of the results for the permissions requested
     * @return the data of each requested permission
     */
    public static ArrayList<PermissionData> getPermissionsData(Activity activity, String[] permissionsArray , int[] grantResultsArray) {

        ArrayList<PermissionData> permissionsList = new ArrayList<>();

        // grantResultsArray is read at the same index as permissionsArray, so it must be at least
        // as long. A shorter array throws ArrayIndexOutOfBoundsException.
        for(int i = 0; i < permissionsArray.length; i++) {
            PermissionData permissionData = new PermissionData();
            permissionData.setPermission(permissionsArray[i]);
            if(grantResultsArray[i] == PackageManager.PERMISSION_GRANTED) {
                permissionData.setIsPermissionGranted(true);
            } else {
                permissionData.setIsPermissionGranted(false);
            }

            // Checks whether the rationale for this permission should be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permissionsArray[i])) {
                // shouldShowRequestPermissionRationale also returns false for a permission that
                // was never requested, so read this together with the grant flag.
                permissionData.setIsShowPermissionRationale(true);
            } else {
                permissionData.setIsShowPermissionRationale(false);
            }
            permissionsList.add(permissionData);
        }

        return permissionsList;
    }
}
