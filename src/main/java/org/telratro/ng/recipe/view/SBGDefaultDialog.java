/*
 * Builds and shows alert dialogs that back press and outside taps cannot close, and reports button
 * taps to an OnDialogButtonClickListener. showPermissionDialog uses the stock AlertDialog title,
 * message and buttons. The showMessage family instead inflates a custom layout and wires that
 * layout's own buttons. The two resource-id overloads of showMessage resolve their strings through
 * the Context and hand them to the String overload, which does all the work. A button is set up
 * only when its label is non-empty, and each tap dismisses the dialog before calling the listener;
 * a null listener just dismisses.
 */
package org.telratro.ng.recipe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.interfaces.OnDialogButtonClickListener;

public class SBGDefaultDialog {

    public static void showPermissionDialog(Context context, String title, String message, String positiveBtnLabel,String negativeBtnLable,
                                            final OnDialogButtonClickListener onDialogButtonClickListener) {
        // The builder is themed with AppCompatAlertDialogStyle here, unlike the custom-layout
        // dialog in showMessage.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Back press and outside taps will not close the dialog, so the buttons added below are
        // the user's way out.
        builder.setCancelable(false);

        if (!TextUtils.isEmpty(positiveBtnLabel)) {
            builder.setPositiveButton(positiveBtnLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Dismissing first means the dialog is already closing by the time the
                            // listener runs.
                            dialog.dismiss();
                            if (onDialogButtonClickListener != null) {
                                onDialogButtonClickListener
                                        .onDialogPositiveBtnClick();
                            }
                        }
                    });
        }

        if (!TextUtils.isEmpty(negativeBtnLable)) {
            builder.setNegativeButton(negativeBtnLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (onDialogButtonClickListener != null) {
                                onDialogButtonClickListener
                                        .onDialogNegativeBtnClick();
                            }
                        }
                    });
        }

        builder.show();
    }

    /**
     * Title and button labels are resource ids but the message is a String; getString throws for
     * an id that is not a string resource, so 0 cannot be used here to leave out a button; call
     * the String overload with an empty label for that.
     */
    public static void showMessage(Context context, @StringRes int title,
                                   String message, @StringRes int positiveBtnLabel, @StringRes int negativeBtnLable,
                                   boolean iShowIcon, final OnDialogButtonClickListener onDialogButtonClickListener) {
        String dialogTitle = context.getString(title);
        String positiveBtn = context.getString(positiveBtnLabel);
        String negativeBtn = context.getString(negativeBtnLable);
        showMessage(context, dialogTitle,message,positiveBtn, negativeBtn, iShowIcon, onDialogButtonClickListener);
    }

    public static void showMessage(Context context, @StringRes int dialogTitle, @StringRes int message,@StringRes int positiveBtnText, @StringRes int negativeBtnText,
                                   boolean iShowIcon, final OnDialogButtonClickListener listener) {

        String title = context.getString(dialogTitle);
        String dialogMessage = context.getString(message);
        String positiveBtn = context.getString(positiveBtnText);
        String negativeBtn = context.getString(negativeBtnText);

        showMessage(context, title, dialogMessage, positiveBtn, negativeBtn, iShowIcon, listener);
    }

    public static void showMessage(Context context, String dialogTitle, String message,
                                   String positiveBtnText, String negativeBtnText, boolean iShowIcon, final OnDialogButtonClickListener onDialogButtonClickListener){
        // A plain builder is used, without the style passed in showPermissionDialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the layout_ attributes on the layout's root view are
        // ignored.
        View dialogView = inflater.inflate(R.layout.sbg_default_alert_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        // The dialog is created before the buttons are wired so the click handlers can capture it.
        // These are layout buttons, not builder buttons, so they must dismiss the dialog
        // themselves.
        final AlertDialog alertDialog = builder.create();
        ImageView dialogIcon = dialogView.findViewById(R.id.alert_icon);
        TextView title = dialogView.findViewById(R.id.title);
        TextView dialogMessage = dialogView.findViewById(R.id.message);
        Button positiveBtn = dialogView.findViewById(R.id.positive_response);
        Button negativeBtn = dialogView.findViewById(R.id.negative_response);
        // An empty title or message leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(dialogTitle))
            title.setText(dialogTitle);
        if(!TextUtils.isEmpty(message))
            dialogMessage.setText(message);
        if(!TextUtils.isEmpty(positiveBtnText)) {
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onDialogButtonClickListener != null) {
                        onDialogButtonClickListener
                                .onDialogPositiveBtnClick();
                    }
                }
            });
        }
        if(!TextUtils.isEmpty(negativeBtnText)) {
            negativeBtn.setText(negativeBtnText);
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (onDialogButtonClickListener != null) {
                        onDialogButtonClickListener
                                .onDialogNegativeBtnClick();
                    }
                }
            });
        }
        // Visibility is set in both branches, so the result does not depend on the layout's
        // default.
        if(!iShowIcon)
            dialogIcon.setVisibility(View.GONE);
        else
            dialogIcon.setVisibility(View.VISIBLE);
        // The window exists once create() has run, and the animation style must be set before
        // show() so that the enter and exit transitions use DialogAnimation.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
    }
}
