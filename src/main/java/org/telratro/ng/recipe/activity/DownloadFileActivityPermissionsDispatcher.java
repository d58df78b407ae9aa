/*
 * Runs the permission checks for DownloadFileActivity and chooses which of its annotated methods
 * to call. writeExternalStoragePermissionWithCheck starts the flow by calling the granted method,
 * the rationale method or the system request. The answer to that request arrives in
 * onRequestPermissionsResult under REQUEST_WRITEEXTERNALSTORAGEPERMISSION, which picks the
 * granted, denied or never-ask-again path. Both permissions are checked and requested together in
 * every case.
 */
package org.telratro.ng.recipe.activity;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.dorrifen.banking.permissions.PermissionRequest;
import com.dorrifen.banking.permissions.PermissionUtils;

import java.lang.ref.WeakReference;

final class DownloadFileActivityPermissionsDispatcher {
  /**
   * This must match the code passed to requestPermissions; results with any other code fall to
   * default and are ignored.
   */
  private static final int REQUEST_WRITEEXTERNALSTORAGEPERMISSION = 0;

  private static final String[] PERMISSION_WRITEEXTERNALSTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private DownloadFileActivityPermissionsDispatcher() {
  }

  static void writeExternalStoragePermissionWithCheck(DownloadFileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION)) {
      target.writeExternalStoragePermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION)) {
      target.showRationaleForPermission(new WriteExternalStoragePermissionPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION, REQUEST_WRITEEXTERNALSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(DownloadFileActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_WRITEEXTERNALSTORAGEPERMISSION:
      // Below target SDK M the grant array is not consulted; the permissions actually held decide,
      // and missing ones go straight to the denied path.
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION)) {
        target.onPermissionDenied();
        break;
      }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.writeExternalStoragePermission();
        } else {
          // A refusal with no rationale left to show is read as never ask again, so the settings
          // dialog replaces the retry dialog.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION)) {
            target.showNeverAskAgain();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class WriteExternalStoragePermissionPermissionRequest implements PermissionRequest {
    /**
     * The weak reference keeps a pending request from holding the activity alive; proceed and
     * cancel do nothing once the activity has been collected.
     */
    private final WeakReference<DownloadFileActivity> weakTarget;

    private WriteExternalStoragePermissionPermissionRequest(DownloadFileActivity target) {
      this.weakTarget = new WeakReference<DownloadFileActivity>(target);
    }

    @Override
    public void proceed() {
      DownloadFileActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_WRITEEXTERNALSTORAGEPERMISSION, REQUEST_WRITEEXTERNALSTORAGEPERMISSION);
    }

    @Override
    public void cancel() {
      DownloadFileActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
