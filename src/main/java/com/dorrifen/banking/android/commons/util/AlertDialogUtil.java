/*
 * Shows one-button OK dialogs and two-button OK/Cancel dialogs through a single enum instance.
 * Each shorter overload turns string resource ids into text with Context.getString or fills in
 * defaults (no title, no listener, the btn_ok and cancel labels), then delegates. Every call thus
 * ends in one of two full-argument methods that build and show the dialog with
 * AlertDialog.Builder. Those return true once the dialog is shown, and return false without
 * showing anything when the message is null.
 */
package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.dorrifen.banking.android.commons.R;

/**
 * Util class to launch alert dialogs
 */
public enum AlertDialogUtil
{
    /**
     * The sole enum constant is the shared instance; it holds no state, so each call depends only
     * on its arguments.
     */
    INSTANCE;

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, message);<br/>
     */
    public boolean showOkDialog(Context context, @StringRes int message) {
        // getString throws Resources.NotFoundException for an unknown id, so the resource-id
        // overloads fail with an exception rather than returning false.
        String messageString = context.getString(message);
        return showOkDialog(context, messageString);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, message);<br/>
     */
    public boolean showOkDialog(Context context, @NonNull String message) {
        // A null title makes the full method skip setTitle, and a null listener leaves the OK
        // button only dismissing the dialog.
        return showOkDialog(context, null, message, null);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message);<br/>
     */
    public boolean showOkDialog(Context context, @StringRes int title, @StringRes int message) {
        // Title and message ids are both resolved before delegating, so both must name existing
        // strings.
        String titleString = context.getString(title);
        String messageString = context.getString(message);
        return showOkDialog(context, titleString, messageString);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message);<br/>
     */
    public boolean showOkDialog(Context context, String title, @NonNull String message) {
        return showOkDialog(context, title, message, null);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, message, clickListener);<br/>
     */
    public boolean showOkDialog(Context context, @StringRes int message, final DialogInterface.OnClickListener okOnClickListener)
    {
        // Only the message is resolved here; the title stays null further down.
        String messageString = context.getString(message);
        return showOkDialog(context, messageString, okOnClickListener);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, message, clickListener);<br/>
     */
    public boolean showOkDialog(Context context, @NonNull String message, final DialogInterface.OnClickListener okOnClickListener)
    {
        // The listener passes through unchanged, so it runs when OK is tapped, and the dialog is
        // then dismissed.
        return showOkDialog(context, null, message, okOnClickListener);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message, clickListener);<br/>
     */
    public boolean showOkDialog(Context context, @StringRes int title, @StringRes int message, final DialogInterface.OnClickListener okListener)
    {
        // Same resolution as the two-id overload, but the listener is kept.
        String titleString = context.getString(title);
        String messageString = context.getString(message);
        return showOkDialog(context, titleString, messageString, okListener);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message, clickListener);<br/>
     */
    public boolean showOkDialog(Context context, String title, @NonNull String message, final DialogInterface.OnClickListener okListener)
    {
        // The button label defaults to the module's btn_ok string, resolved in the caller's
        // context so it follows that context's locale.
        return showOkDialog(context, title, message, context.getString(R.string.btn_ok), okListener);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message, positiveBtnText, okListener);<br/>
     */
    public boolean showOkDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int positiveBtnText, final DialogInterface.OnClickListener okListener)
    {
        // All three ids are resolved before delegating, so a caller can replace the OK label with
        // any string resource.
        String titleString = context.getString(title);
        String messageString = context.getString(message);
        String positiveButtonString = context.getString(positiveBtnText);
        return showOkDialog(context, titleString, messageString, positiveButtonString, okListener);
    }

    /**
     * Calling showOkDialog
     *         AlertDialogUtil.INSTANCE.showOkDialog(context, title, message,positiveBtnText, okListener);<br/>
     */
    public boolean showOkDialog(Context context, String title, @NonNull String message, String positiveBtnText, final DialogInterface.OnClickListener okListener)
    {
        // Starts false so that a null message skips the builder and reaches the return unchanged.
        boolean bRetVal = false;

        // Despite the @NonNull annotation, the message is checked at runtime; a null message is
        // the only case that shows nothing.
        if (message != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Without setTitle the dialog is shown with no title line.
            if (title!=null) {
                alertDialogBuilder.setTitle(title);
            }

            alertDialogBuilder.setMessage(message);


            // A null okListener is accepted; tapping the button then only dismisses the dialog.
            alertDialogBuilder.setPositiveButton(positiveBtnText, okListener);

            // show() creates and displays the dialog in one step and the dialog object is not
            // returned, so callers learn only that it was shown.
            alertDialogBuilder.show();
            bRetVal = true;
        }

        return bRetVal;
    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, message, clickListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @StringRes int message, final DialogInterface.OnClickListener okListener)
    {
        // The Cancel button gets no listener on this path, so tapping it only dismisses the
        // dialog.
        String messageString = context.getString(message);
        return showOkCancelDialog(context, messageString, okListener);
    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, message, clickListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @NonNull String message, final DialogInterface.OnClickListener okListener)
    {
        // A null cancel listener is passed explicitly, which yields the same default Cancel
        // behaviour as the int overload.
        return showOkCancelDialog(context, message, okListener, null);
    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, message, okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @StringRes int message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // Only the message id is resolved; both listeners pass through unchanged.
        String messageString = context.getString(message);
        return showOkCancelDialog(context, messageString, okListener, cancelClickListener);
    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, message, okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @NonNull String message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // No title is set, so the two-button dialog shows just the message.
        return showOkCancelDialog(context, null, message, okListener, cancelClickListener);
    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, title, message, okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @StringRes int title, @StringRes int message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // Both ids are resolved up front, in title then message order.
        String titleString = context.getString(title);
        String messageString = context.getString(message);
        return showOkCancelDialog(context, titleString, messageString, okListener, cancelClickListener);

    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, title, message, okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, String title, @NonNull String message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // Both button labels default to the module's btn_ok and cancel strings, resolved in the
        // caller's context.
        return showOkCancelDialog(context, title, message, context.getString(R.string.btn_ok), context.getString(R.string.cancel), okListener, cancelClickListener);

    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, title, message, positiveBtnText, negativeBtnText,okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int positiveBtnText, @StringRes int negativeBtnText, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // All four ids are resolved before delegating, so each must name an existing string.
        String titleString = context.getString(title);
        String messageString = context.getString(message);
        String positiveBtnTextString = context.getString(positiveBtnText);
        String negativeBtnTextString = context.getString(negativeBtnText);
        return showOkCancelDialog(context, titleString, messageString, positiveBtnTextString, negativeBtnTextString, okListener, cancelClickListener);

    }

    /**
     * Calling showOkCancelDialog
     *         AlertDialogUtil.INSTANCE.showOkCancelDialog(context, title, message,positiveBtnText, negativeBtnText, okListener, cancelListener);<br/>
     */
    public boolean showOkCancelDialog(Context context, String title, @NonNull String message, String positiveBtnText, String negativeBtnText, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelClickListener)
    {
        // Same contract as the OK-only builder: false only when the message is null.
        boolean bRetVal = false;

        if (message != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            if (title != null)
            {
                alertDialogBuilder.setTitle(title);
            }

            alertDialogBuilder.setMessage(message);

            // Both buttons are always added, each with its own listener, either of which may be
            // null.
            alertDialogBuilder.setPositiveButton(positiveBtnText, okListener);
            alertDialogBuilder.setNegativeButton(negativeBtnText, cancelClickListener);

            // Tapping either button dismisses the dialog after its listener, if any, runs.
            alertDialogBuilder.show();
            bRetVal = true;
        }

        return bRetVal;
    }

}
