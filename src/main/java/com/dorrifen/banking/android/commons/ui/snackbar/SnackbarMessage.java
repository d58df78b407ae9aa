package com.dorrifen.banking.android.commons.ui.snackbar;

import android.support.annotation.StringRes;
import android.view.View;

import java.io.Serializable;

/**
 * What a snackbar shows: its message, the label of its action and how long it stays. It travels
 * in an Intent extra; the action listener does not, so after that trip the action only dismisses.
 */
public class SnackbarMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int messageResId;
    private final int actionResId;
    private final int duration;
    private final transient View.OnClickListener listener;

    public SnackbarMessage(@StringRes int messageResId, @StringRes int actionResId, int duration,
                           View.OnClickListener listener) {
        this.messageResId = messageResId;
        this.actionResId = actionResId;
        this.duration = duration;
        this.listener = listener;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public int getActionResId() {
        return actionResId;
    }

    public int getDuration() {
        return duration;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
