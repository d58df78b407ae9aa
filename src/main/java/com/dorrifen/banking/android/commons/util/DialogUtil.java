package com.dorrifen.banking.android.commons.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.commons.event.NegativeButtonEvent;
import com.dorrifen.banking.android.commons.event.PositiveButtonEvent;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import de.greenrobot.event.EventBus;

/**
 * Utility methods for displaying or creating dialogs
 */
public final class DialogUtil {

    /**
     * Public so callers can look up or dismiss the location dialog that showEnableGpsDialog shows
     * under this tag.
     */
    public static final String DIALOG_TAG_GPS = "gps_dialog";

    // cannot be instantiated as all methods are static
    private DialogUtil() {
    }

    /**
     * Shows a MessageDialog under the tag "dialog_error" and replaces any dialog already showing
     * under that tag, so only one is on screen.
     */
    public static void startMessageDialog(Activity activity, String errorMsg) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_error");
        if (prev != null) {
            // The removal and the new dialog share one transaction, which show() commits. There is
            // never a moment with neither dialog or both.
            ft.remove(prev);
        }
        // The transaction is on the back stack, so dismissing the dialog pops the whole
        // transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = MessageDialog.newInstance(errorMsg);
        newFragment.show(ft, "dialog_error");

    }

    /**
     * Create a builder based on the Dialog.Builder for a confirmation style dialog
     * <p/>
     * <p/>
     * Will have a negative button of Cancel by default.
     *
     * @return a {@link Dialog.Builder} with defaults that can be changed.
     */
    private static Dialog.Builder createCancellableAlertBuilder() {
        // Callers may still override the negative label and the cancellable flag set here.
        Dialog.Builder builder = new Dialog.Builder();
        builder.cancellable(true).negativeButton("Cancel");
        return builder;
    }

    /**
     * Helper to create a "call something" dialog without call tracking.
     *
     * @param numberToCall     the {@link String} to display as part of the message in the dialog
     * @return a {@link Dialog} to be displayed appropriately by the caller
     */
    public static Dialog createCallDialog(String numberToCall) {
        return createCallDialogTracked(numberToCall, null, null);
    }

    /**
     * Helper to create a "call something" dialog.
     * <p/>
     * <h3>Analytics</h3>
     * Will use passed in parameters as part of {@link TrackingProvider#trackClickToCall(String, String, String)} during
     * {@link Dialog.ConfirmDialogListener#dialogConfirmed(Dialog)}
     *
     * @param numberToCall     the {@link String} to display as part of the message in the dialog
     * @param contactMethod    a {@link String} indicating the type of contact method (i.e. mobile, work phone). May be null to not send a call tracking event.
     * @param trackingContext  tracking description passed to {@link TrackingProvider#trackClickToCall(String, String, String)}
     * @return a {@link Dialog} to be displayed appropriately by the caller
     */
    public static Dialog createCallDialogTracked(String numberToCall, final String contactMethod, final String trackingContext) {
        return createCallDialogBuilderTracked(numberToCall, contactMethod, trackingContext).build();
    }

    /**
     * Helper to create a "call something" dialog with a non null {@link Dialog.Builder} return, without call tracking.
     *
     * @param numberToCall     the {@link String} to display as part of the message in the dialog
     * @return a {@link Dialog.Builder} to be displayed appropriately by the caller
     */
    public static Dialog.Builder createCallDialogBuilder(String numberToCall) {
        return createCallDialogBuilderTracked(numberToCall, null, null);
    }

    /**
     * Helper to create a "call something" dialog with a non null {@link Dialog.Builder} return.
     * <p/>
     * <h3>Analytics</h3>
     * Will use passed in parameters as part of {@link TrackingProvider#trackClickToCall(String, String, String)} during
     * {@link Dialog.ConfirmDialogListener#dialogConfirmed(Dialog)}
     *
     * @param numberToCall     the {@link String} to display as part of the message in the dialog
     * @param contactMethod    a {@link String} indicating the type of contact method (i.e. mobile, work phone). May be null to not send a call tracking event.
     * @param trackingContext  tracking description passed to {@link TrackingProvider#trackClickToCall(String, String, String)}
     * @return a {@link Dialog.Builder} to be displayed appropriately by the caller
     */
    public static Dialog.Builder createCallDialogBuilderTracked(final String numberToCall, final String contactMethod, final String trackingContext) {

        // The number is shown and dialled exactly as passed, with no formatting. ACTION_DIAL opens
        // the dialer with the number filled in, and the user still places the call.
        Dialog.Builder builder = createCancellableAlertBuilder().positiveButton("Call")
                .message("Call " + numberToCall + "?")
                .listener(new Dialog.ConfirmDialogListener() {

                    @Override
                    public void dialogConfirmed(Dialog dialog) {
                        // The dialog may be detached by the time it is confirmed. In that case
                        // nothing happens, not even tracking.
                        final Activity activity = dialog.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Tracking needs both values. If either is null, dialling
                                    // still goes ahead without an event. The event is sent before
                                    // the dialer starts.
                                    if (contactMethod != null && trackingContext != null) {
                                        TrackingProvider mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);
                                        mTrackingProvider.trackClickToCall(trackingContext, contactMethod, numberToCall);
                                    }

                                    String numberString = "tel:" + numberToCall;
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(numberString));
                                    activity.startActivity(Intent.createChooser(intent, "Dial via"));
                                }
                            });
                        }
                    }
                });
        return builder;
    }

    /**
     * Helper to create an "email someone" dialog
     * <p/>
     * <h3>Analytics</h3>
     * Will NOT send any analytics on dismissal or confirmation.
     *
     * @param emailAddress     the {@link String} of the email address to email
     * @param emailBranchName  the subject of the email
     * @return a {@link Dialog} to be displayed appropriately by the caller
     */
    public static Dialog createEmailDialog(String emailAddress, String emailBranchName) {
        return createEmailDialogTracked(emailAddress, emailBranchName, null);
    }

    /**
     * Helper to create an "email someone" dialog
     * <p/>
     * <h3>Analytics</h3>
     * Will NOT send any analytics on dismissal or confirmation.
     *
     * @param emailAddress     the {@link String} of the email address to email
     * @param emailBranchName  the subject of the email
     * @param trackingContext  the tracking description (currently unused)
     * @return a {@link Dialog} to be displayed appropriately by the caller
     */
    public static Dialog createEmailDialogTracked(final String emailAddress, final String emailBranchName, final String trackingContext) {

        // Confirming never sends a tracking event, whatever trackingContext holds.
        return createCancellableAlertBuilder().positiveButton("Email")
                .message("Email " + emailAddress + "?")
                .listener(new Dialog.ConfirmDialogListener() {

                    @Override
                    public void dialogConfirmed(Dialog dialog) {
                        final Activity activity = dialog.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (trackingContext != null) {
                                        // TODO need to fix tracking here
                                    }
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    // EXTRA_EMAIL takes an array of recipients, so the single
                                    // address is wrapped in one.
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, emailBranchName);
                                    activity.startActivity(Intent.createChooser(intent, "Send mail"));
                                }
                            });
                        }
                    }
                }).build();
    }

    /**
     * A requestCode of -1 starts settings without asking for a result. Other values go to
     * startActivityForResult, and a non-negative one comes back in the activity's
     * onActivityResult.
     */
    public static Dialog.Builder createEnableGpsDialogBuilder(BaseAppCompatActivity fragmentActivity, final int requestCode) {

        return new Dialog.Builder().cancellable(true)
                .title(Dialog.Type.INFO, fragmentActivity.getString(R.string.location_services_dialog_title))
                .message(fragmentActivity.getString(R.string.location_services_dialog_message))
                .positiveButton(fragmentActivity.getString(R.string.btn_confirm))
                .negativeButton(fragmentActivity.getString(R.string.btn_cancel))
                .listener(new Dialog.ConfirmDialogListener() {

                    @Override
                    public void dialogConfirmed(Dialog dialog) {
                        final Activity activity = dialog.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // This only opens the system location settings screen. Whether
                                    // location gets switched on is up to the user.
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    if (requestCode != -1) {
                                        activity.startActivityForResult(intent, requestCode);
                                    } else {
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public static void showEnableGpsDialog(BaseAppCompatActivity fragmentActivity) {
        // -1 makes createEnableGpsDialogBuilder use plain startActivity.
        showEnableGpsDialog(fragmentActivity, -1);
    }

    public static void showEnableGpsDialog(BaseAppCompatActivity fragmentActivity, int requestCode) {
        fragmentActivity.showDialog(createEnableGpsDialogBuilder(fragmentActivity, requestCode), DIALOG_TAG_GPS);
    }

    public static void showCallDialog(BaseAppCompatActivity fragmentActivity, String numberToCall) {
        showCallDialogTracked(fragmentActivity, numberToCall, null, null);
    }

    public static void showCallDialogTracked(BaseAppCompatActivity fragmentActivity, String numberToCall, String contactMethod, String trackingContext) {
        fragmentActivity.showDialog(createCallDialogTracked(numberToCall, contactMethod, trackingContext), "call-dialog");
    }

    public static void showEmailDialog(BaseAppCompatActivity fragmentActivity, String emailAddress, String emailBranchName) {
        showEmailDialogTracked(fragmentActivity, emailAddress, emailBranchName, null);
    }

    public static void showEmailDialogTracked(BaseAppCompatActivity fragmentActivity, String emailAddress, String emailBranchName, String trackingContext) {
        fragmentActivity.showDialog(createEmailDialogTracked(emailAddress, emailBranchName, trackingContext), "email-dialog");
    }

    @Deprecated
    public static void startAlertDialog(final Activity activity, String message, String posButton, String negButton, final String dialogId) {
        buildMessage(activity, null, message, posButton, negButton, dialogId);
    }

    @Deprecated
    public static void startAlertDialog(final Activity activity, String message, final String dialogId) {
        // Button labels come from the platform's localised OK and Cancel strings.
        String posButton = activity.getString(android.R.string.ok);
        String negButton = activity.getString(android.R.string.cancel);
        buildMessage(activity, null, message, posButton, negButton, dialogId);
    }

    @Deprecated
    public static void startAlertDialogWithTitle(final Activity activity, String title, String message, String posButton, String negButton, final String dialogId) {
        buildMessage(activity, title, message, posButton, negButton, dialogId);
    }

    @Deprecated
    public static void buildMessage(final Activity activity, String title, String message, String posButton, String negButton, final String dialogId){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(posButton, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new PositiveButtonEvent(dialogId));
                    }
                })
                .setNegativeButton(negButton,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                EventBus.getDefault().post(new NegativeButtonEvent(dialogId));
                            }
                        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        // This is a plain AlertDialog rather than a fragment, so it is not restored when the
        // activity is recreated.
        alertDialog.show();
    }

    /**
     * To use for simple dialog messages, shown with the tag "dialog_error"
     */
    public static class MessageDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "com.dorrifen.ARG_MESSAGE";


        /**
         * The message travels in the arguments bundle, so the same text is shown when the system
         * recreates the fragment.
         */
        public static MessageDialog newInstance(String errorMessage) {

            MessageDialog messageDialogFragment = new MessageDialog();

            Bundle args = new Bundle();

            args.putString(ARG_MESSAGE, errorMessage);

            messageDialogFragment.setArguments(args);

            return messageDialogFragment;
        }


        private String message;


        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            // Read again on every onCreateDialog, so the field always reflects the arguments.
            message = getArguments().getString(ARG_MESSAGE);

            // A null or empty message falls back to the platform "untitled" string, so the dialog
            // is never blank.
            if (TextUtils.isEmpty(message))
                message = context.getString(android.R.string.untitled);

            return new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK only dismisses. Unlike buildMessage, no event is posted.
                                    dialog.dismiss();
                                }
                            }).create();
        }

    }

}
