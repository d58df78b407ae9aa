/*
 * Shows a Snackbar built from a SnackbarMessage: its message and action labels as resource ids,
 * its duration and its action listener. The Activity overload finds the window's content root and
 * hands it to the View overload. That overload creates the Snackbar, then raises the line limit of
 * its text view before showing it.
 */
package com.dorrifen.banking.android.commons.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.ui.snackbar.SnackbarMessage;

public class SnackbarUtils {

    private static final int SNACK_BAR_MAX_LINE = 8;

    public static void showSnackBar(@NonNull Activity activity, @NonNull SnackbarMessage snackbarMessage) {
        if (activity != null) {
            // android.R.id.content is the window's content root, so the snackbar attaches to the
            // whole activity layout.
            View contentView = activity.findViewById(android.R.id.content);
            showSnackBar(contentView, snackbarMessage);
        }
    }

    public static void showSnackBar(@NonNull View contentView, @NonNull SnackbarMessage snackbarMessage) {
        if (contentView != null && snackbarMessage != null) {
            Snackbar snackbar = Snackbar.make(contentView, snackbarMessage.getMessageResId(), snackbarMessage.getDuration())
                    .setAction(snackbarMessage.getActionResId(), snackbarMessage.getListener());
            if (snackbar != null) {
                setIncreaseMaxLine(snackbar);
                snackbar.show();
            }
        }
    }

    /**
     * Looks up the message TextView by R.id.snackbar_text and allows up to SNACK_BAR_MAX_LINE (8)
     * lines. Longer messages can then wrap instead of being cut off. If the view or text view is
     * not found, the Snackbar is left unchanged.
     */
    private static void setIncreaseMaxLine(@NonNull Snackbar snackbar) {
        if (snackbar != null) {
            View snackbarView = snackbar.getView();
            if (snackbarView != null) {
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                if (textView != null) {
                    textView.setMaxLines(SNACK_BAR_MAX_LINE);
                }
            }
        }
    }
}
