/*
 * Asks for external storage read and write access, then offers to download, as a PDF, the document
 * URL passed in its intent. onViewCreate copies the four extras written by intentFactory into
 * fields and starts the check through DownloadFileActivityPermissionsDispatcher, which calls back
 * into the annotated methods. The granted path opens a Yes/No prompt, and the denied and
 * never-ask-again paths open dialogs that retry, go to app settings or finish. On Yes,
 * AppInternalLinkage.launchDownload runs one second later on the main thread; No or dismissal
 * finishes the activity.
 */
package org.telratro.ng.recipe.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.dorrifen.banking.permissions.NeedsPermission;
import com.dorrifen.banking.permissions.OnNeverAskAgain;
import com.dorrifen.banking.permissions.OnPermissionDenied;
import com.dorrifen.banking.permissions.OnShowRationale;
import com.dorrifen.banking.permissions.PermissionRequest;
import com.dorrifen.banking.permissions.RuntimePermissions;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.interfaces.OnDialogButtonClickListener;
import org.telratro.ng.recipe.manager.ActivityTransitionManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.AlertView;
import org.telratro.ng.recipe.view.SBGDefaultDialog;

@RuntimePermissions
public class DownloadFileActivity extends ActivityBase {

    private static final String TAG = DownloadFileActivity.class.getSimpleName();

    private String documentUrl;
    private String documentNamePrefix;
    private String documentAlertTitle;
    /**
     * Holds a string resource id for the confirmation text, not the text itself; 0, the default
     * when the extra is missing, means no message.
     */
    private int documentAlertMessage;

    /**
     * The extra keys here must match the ones read in onViewCreate, and alertMessageId must be a
     * string resource id or 0.
     */
    public static Intent intentFactory(Context context, String documentUrl, String documentNamePrefix, String documentAlertTitle, int alertMessageId) {
        Intent result = new Intent(context, DownloadFileActivity.class);
        result.putExtra("DOCUMENT_URL", documentUrl);
        result.putExtra("DOCUMENT_NAME_PREFIX", documentNamePrefix);
        result.putExtra("DOCUMENT_ALERT_TITLE", documentAlertTitle);
        result.putExtra("DOCUMENT_ALERT_MESSAGE", alertMessageId);
        return result;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        setTitleBarVisibility(false);
        setNavigationMenuVisibility(false);

        final Intent intent = getIntent();

        this.documentUrl = intent.getStringExtra("DOCUMENT_URL");
        this.documentNamePrefix = intent.getStringExtra("DOCUMENT_NAME_PREFIX");
        this.documentAlertTitle = intent.getStringExtra("DOCUMENT_ALERT_TITLE");
        this.documentAlertMessage = intent.getIntExtra("DOCUMENT_ALERT_MESSAGE", 0);
        // This runs on every create, so a recreated activity checks permissions and prompts again.
        doPermissionCheck();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_download_file_layout;
    }

    @Override
    protected void onViewStart() {

    }

    @Override
    protected void onViewResumeFragments() {

    }

    @Override
    protected void onViewResume() {

    }

    @Override
    protected void onViewPause() {

    }

    @Override
    protected void onViewStop() {

    }

    @Override
    protected void onViewDestroy() {

    }

    @Override
    protected void onViewRestart() {

    }

    @Override
    protected void onViewNewIntent(Intent intent) {

    }

    @Override
    protected void onViewLowMemory() {

    }

    private void showConfirmDownloadAlertDialog() {
        String alertMsg = "";

        if (this.documentAlertMessage > 0) {
            alertMsg = getString(this.documentAlertMessage);
        }

        getCurrentActivity().alert(this.documentAlertTitle,
                alertMsg,
                org.telratro.ng.recipe.util.Error.LEVEL.WARNING,
                new AlertView.AlertResponseConfiguration("Yes", "No", null, new AlertView.AlertListener() {
                    @Override
                    public void alertRejected() {
                        getCurrentActivity().setPopupContentVisibility(false);
                        finish();
                    }

                    @Override
                    public void alertDismissed() {
                        getCurrentActivity().setPopupContentVisibility(false);
                        finish();
                    }

                    @Override
                    public void alertConfirmed() {
                        getCurrentActivity().setPopupContentVisibility(false);

                        Handler handler = new Handler(getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handlePdf(documentUrl, "Download", getStringResource(R.string.pdf_download_hint));
                            }
                        }, 1000);

                    }

                    @Override
                    public void alertCancelled() {
                        getCurrentActivity().setPopupContentVisibility(false);
                    }
                }, false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Results for every request code are passed on; the dispatcher acts only on its own code
        // and ignores the rest.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        DownloadFileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The dispatcher calls this only once both permissions are held, and it goes straight to the
     * download prompt with the URL taken from the intent.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void writeExternalStoragePermission() {
        handlePdf(this.documentUrl, "Download", getStringResource(R.string.pdf_download_hint));
    }

    /**
     * The rationale step shows nothing of its own: proceed() at once repeats the system permission
     * request.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForPermission(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Try again reruns the whole check through doPermissionCheck, which can lead back here or to
     * the never-ask-again path; Cancel finishes the activity.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        OnDialogButtonClickListener callbackListener = new OnDialogButtonClickListener() {
            @Override
            public void onDialogPositiveBtnClick() {
                doPermissionCheck();
            }

            @Override
            public void onDialogNegativeBtnClick() {
                finish();
            }
        };
        SBGDefaultDialog.showPermissionDialog(this, null, getString(R.string.write_storage_permission_rationale_msg), getString(R.string.btn_try_again), getString(R.string.cancel), callbackListener);
    }

    /**
     * The system will no longer show the request, so the positive button opens this app's details
     * page in system settings through a package: URI, and the activity finishes with either
     * button.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
        OnDialogButtonClickListener callbackListener = new OnDialogButtonClickListener() {
            @Override
            public void onDialogPositiveBtnClick() {
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                finish();
            }

            @Override
            public void onDialogNegativeBtnClick() {
                finish();
            }
        };

        SBGDefaultDialog.showPermissionDialog(this, null, getString(R.string.write_storage_permission_never_ask), getString(R.string.btn_settings), getString(R.string.cancel), callbackListener);
    }


    /**
     * This is the single entry into the dispatcher, used on create and by the try-again button.
     */
    private void doPermissionCheck() {
        DownloadFileActivityPermissionsDispatcher.writeExternalStoragePermissionWithCheck(this);
    }

    private void handleEstatements(final String filePath, final WebView webView) {
        handlePdf(filePath, "eStatements", getStringResource(R.string.estatement_download_hint));

    }

    /**
     * Shows the Yes/No prompt for filePath; Cancel only hides the popup and leaves the activity
     * open, while No or dismissal hides it and finishes.
     */
    private void handlePdf(final String filePath, final String pdfAlertTitle, final String pdfAlertMessage) {
        getCurrentActivity().alert(pdfAlertTitle,
                pdfAlertMessage,
                null,
                org.telratro.ng.recipe.util.Error.LEVEL.WARNING,
                new AlertView.AlertResponseConfiguration("Yes", "No", null, new AlertView.DefaultAlertListener() {
                    @Override
                    public void alertCancelled() {
                        getCurrentActivity().setPopupContentVisibility(false);
                    }

                    @Override
                    public void alertRejected() {
                        getCurrentActivity().setPopupContentVisibility(false);
                        finish();
                    }

                    @Override
                    public void alertDismissed() {
                        getCurrentActivity().setPopupContentVisibility(false);
                        finish();
                    }

                    @Override
                    public void alertConfirmed() {
                        // The download starts 1000 ms after Yes through a main-looper Handler;
                        // this branch neither hides the popup nor finishes the activity.
                        Handler handler = new Handler(getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppInternalLinkage.launchDownload(filePath, "pdf");
                            }
                        }, 1000);
                    }
                }, false), ActivityTransitionManager.getAnimation(R.anim.popup_bounce_in), null, getDimensionResource(R.dimen.normal_alert_width), -1);
    }
}
