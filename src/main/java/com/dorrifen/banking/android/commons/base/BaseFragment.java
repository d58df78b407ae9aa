package com.dorrifen.banking.android.commons.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dorrifen.banking.android.commons.util.Dialog;
import com.dorrifen.banking.android.commons.util.FontUtil;
import com.dorrifen.banking.commons.logging.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps its own flag and queue for child-fragment transactions. Dialog and wait calls are
 * forwarded to the host, which must be a BaseAppCompatActivity or the cast throws
 * ClassCastException.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private AtomicBoolean fragmentStateValid;
    private PendingFragmentTransactions outstandingTransactions;

    public BaseFragment() {
        super();
        // False until the first onResume.
        this.fragmentStateValid = new AtomicBoolean(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // Set default custom fonts on view
        if(applyCustomFont()) {
            FontUtil.updateFonts(view);
        }

        // The queue exists only after onViewCreated. A subclass override must call super, and
        // queueing a transaction before this point throws NullPointerException. Each new view
        // replaces the queue, dropping anything still queued from the previous view.
        this.outstandingTransactions = new PendingFragmentTransactions();
    }

    /**
     * Override to enable custom fonts on this fragment's view
     */
    public boolean applyCustomFont() {
        // Off by default, unlike the activity, where it is on.
        return false;
    }

    @Override
    public void onResume() {
        // Set before super, so commits requested from a subclass's onResume go straight through.
        this.fragmentStateValid.set(true);
        super.onResume();
        // Queued transactions are flushed on the child manager after super.onResume.
        this.outstandingTransactions.execute(getChildFragmentManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.fragmentStateValid.set(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Also cleared on stop, in case state saving did not run.
        this.fragmentStateValid.set(false);
        super.onStop();
    }

    public boolean isFragmentStateValid() {
        return this.fragmentStateValid.get();
    }

    /**
     * Attempts to display the specified dialog, using the specified tag as an identifier for the dialog display.
     *
     * @param dialogBuilder The builder instance used to construct the DialogFragment instance to display.
     * @param tag The tag used to identify the dialog fragment instance.
     */
    public void showDialog(Dialog.Builder dialogBuilder, String tag) {
        // Goes through the two-argument overload, so the default params apply.
        showDialog(dialogBuilder.build(), tag);
    }

    /**
     * Attempts to display the specified dialog, using the specified tag as an identifier for the dialog display.
     *
     * @param dialogBuilder The builder instance used to construct the DialogFragment instance to display.
     * @param tag The tag used to identify the dialog fragment instance.
     */
    public void showDialog(Dialog.Builder dialogBuilder, String tag, ShowDialogParams params) {
        showDialog(dialogBuilder.build(), tag, params);
    }

    /**
     * Attempts to display the specified dialog, using the specified tag as an identifier for the dialog display.
     *
     * @param dialog The DialogFragment instance to display.
     * @param tag The tag used to identify the dialog fragment instance.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        showDialog(dialog, tag, new ShowDialogParams());
    }

    /**
     * Attempts to display the specified dialog, using the specified tag as an identifier for the dialog display.
     *
     * @param dialog The DialogFragment instance to display.
     * @param tag The tag used to identify the dialog fragment instance.
     */
    public void showDialog(DialogFragment dialog, String tag, ShowDialogParams params) {
        // Does nothing while detached.
        BaseAppCompatActivity fragmentActivity = (BaseAppCompatActivity)getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.showDialog(dialog, tag, params);
        }
    }

    /**
     * Does an action in the OnResume window to show/dismiss the verify progress dialog.
     *
     * @param isEnabled True to display the progress dialog, false otherwise.
     */
    public void enableWait(boolean isEnabled) {
        enableWait(isEnabled, null);
    }

    /**
     * Does an action in the OnResume window to show/dismiss the verify progress dialog.
     *
     * @param isEnabled True to display the progress dialog, false otherwise.
     * @param message An optional message to show the user while the wait is enabled.
     */
    public void enableWait(boolean isEnabled, String message) {
        enableWait(isEnabled, message, null);
    }

    /**
     * Does an action in the OnResume window to show/dismiss the verify progress dialog.
     *
     * @param isEnabled True to display the progress dialog, false otherwise.
     * @param message An optional message to show the user while the wait is enabled.
     * @param cancelListener is the listener to execute when user cancels the dialog.
     */
    public void enableWait(boolean isEnabled, String message, Dialog.CancelDialogListener cancelListener) {
        // Does nothing while detached.
        BaseAppCompatActivity fragmentActivity = (BaseAppCompatActivity)getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.enableWait(isEnabled, message, cancelListener);
        }
    }

    public void commitFragmentTransaction(FragmentTransaction ft) {
        commitFragmentTransaction(ft, false);
    }

    public void commitFragmentTransaction(final FragmentTransaction ft, final boolean executeImmediately) {
        Activity activity = getActivity();
        if (activity != null) {
            // When detached, the transaction is dropped, not queued.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BaseFragment.this.fragmentStateValid.get()) {
                        ft.commit();
                        if (executeImmediately) {
                            getChildFragmentManager().executePendingTransactions();
                        }
                    } else {
                        Log.debug(TAG, "Could not commit fragment transaction, queued for onResume.");
                        outstandingTransactions.add(ft, executeImmediately);
                    }
                }
            });
        }
    }

    public boolean isTalkBackEnabled() {
        boolean talkBackEnabled = false;
        Activity activity = getActivity();
        if (activity != null) {
            AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            talkBackEnabled = am.isEnabled() && am.isTouchExplorationEnabled();
        }
        return talkBackEnabled;
    }
}
