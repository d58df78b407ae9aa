package com.dorrifen.banking.android.commons.base;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.app.AppInit;
import com.dorrifen.banking.android.commons.util.Dialog;
import com.dorrifen.banking.android.commons.util.FontUtil;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity that all activities should at least extend.
 * Note this class is based on android.support.v7.app.AppCompatActivity.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity
    implements BaseActivityHelper.OmnitureConfigurable {

    private static final String PROGRESS_DIALOG_TAG = "progress_dialog_tag";

    /**
     * Overwritten with the subclass's simple name on every onCreate and shared by all instances,
     * so logs carry the name of the most recently created activity. It is null before the first
     * onCreate.
     */
    private static String TAG;

    private int activityCloseEnterAnimation;
    private int activityCloseExitAnimation;

    /**
     * True only between onResumeFragments and the next onSaveInstanceState or onStop. While it is
     * false, dialog and transaction requests are queued instead of committed.
     */
    private AtomicBoolean fragmentStateValid;
    /**
     * These three queues are created in onCreate, so they are null until then. They are touched
     * only inside runOnUiThread tasks or lifecycle callbacks, which keeps the plain ArrayLists on
     * the UI thread.
     */
    private PendingFragmentTransactions outstandingTransactions;
    private List<DialogHolder> outstandingShowDialogs;
    private List<String> outstandingDismissDialogTags;

    protected TrackingProvider mTrackingProvider;

    /**
     *  override accessibility text
     *  e.g. changing titlebar to give context
     *  In most cases don't manually call this methods (the default text will be accurate)
     */
    protected String accessibilityDescription = null;

    public BaseAppCompatActivity() {
        super();
        // Starts false, so anything requested before the first onResumeFragments is queued.
        fragmentStateValid = new AtomicBoolean(false);
    }

    /**
     * Override accessibility text with a string resource.
     */
    public void setAccessibilityDescription(@StringRes int resId) {
        accessibilityDescription = getString(resId);
    }

    /**
     * Override for more details or
     * set value to null to re-enable default behaviour
     */
    public void setAccessibilityDescription(String text) {
        accessibilityDescription = text;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean result = false;

        if(accessibilityDescription == null) {
            result= super.dispatchPopulateAccessibilityEvent(event);
        } else {
            // override TalkBack accessibility text where existing text needs to be overridden
            event.getText().clear();
            event.getText().add(accessibilityDescription);
            result = true;
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the close animations read from the theme in onCreate. A value of 0 means the
        // theme defined none.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    public void onBackPressed(){
        Log.debug(TAG, "onBackPressed");
        // Returning true from onViewBackPressed consumes the press, so neither the default
        // handling nor afterBackPressed runs.
        if(!onViewBackPressed()){
            super.onBackPressed();
            afterBackPressed();
        }
    }

    @Override
    public String getOmnitureTrackingKey() {
        return null;
    }

    @Override
    public String getOmniturePageName() {
        return null;
    }

    @Override
    public Map<String, String> getOmniturePageNameParams() {
        return null;
    }

    /**
     * Final so the step order is fixed. Subclasses hook in through onPreViewCreate, before the
     * content view exists, and onViewCreate, after fonts and tracking lookup.
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        AppInit.init(this);
        onPreViewCreate(savedInstanceState);

        setContentView(getContentLayout());

        // Set default custom fonts on view
        if(applyCustomFont()) {
            // Only fills in a default when none exists, so a default set earlier is kept.
            if (FontUtil.getDefaultFont() == null) {
                // No default font set yet, fall back to the bundled fonts
                FontUtil.setDefaultFont(Typeface.createFromAsset(getAssets(), "Arial.ttf"), Typeface.createFromAsset(getAssets(), "ArialBold.ttf"));
            }
            // Runs before onViewCreate, so views a subclass adds there are not covered by this
            // pass.
            FontUtil.updateFonts(getWindow().getDecorView().findViewById(android.R.id.content));
        }

        outstandingTransactions = new PendingFragmentTransactions();
        outstandingShowDialogs = new ArrayList<>();
        outstandingDismissDialogTags = new ArrayList<>();

        // Two-step theme lookup: windowAnimationStyle yields a style resource, and the close
        // animations are read from that style. A missing attribute gives 0. Each TypedArray is
        // recycled once read.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();

        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        activityCloseEnterAnimation = a.getResourceId(0, 0);
        activityCloseExitAnimation = a.getResourceId(1, 0);
        a.recycle();
        // Global tracking provider
        mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);

        // Init the activity view
        onViewCreate(savedInstanceState);

        // track this page
        if(shouldTrack()){
            // Runs after onViewCreate, so page values a subclass sets up there are available.
            BaseActivityHelper.trackPage(this);
        }
    }

    /**
     * Provides layout resource for activity content.
     */
    @LayoutRes
    protected abstract int getContentLayout();

    /**
     * Override to inject before setContentView
     */
    protected void onPreViewCreate(Bundle savedInstanceState) {}

    /**
     * Override to inject view logic after setContentView
     */
    protected void onViewCreate(Bundle savedInstanceState) {}

    /**
     * Override to perform any after back pressed operations
     */
    protected void afterBackPressed() {}

    /**
     * Override to perform any views back pressed operations
     */
    protected boolean onViewBackPressed() {
        return false;
    }

    /**
     * Override to show that this activity shouldn't be tracked
     */
    public boolean shouldTrack() {
        return true;
    }

    /**
     * Override to completely disable custom fonts on screen
     */
    public boolean applyCustomFont() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onSaveInstanceState called.");
        // Cleared before super so any request made while state is being saved is queued.
        // Committing after state is saved throws IllegalStateException.
        this.fragmentStateValid.set(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Set after super so queued work runs against resumed fragments. Order: pending
        // transactions, then dismissals, then shows. A dismiss queued after a show with the same
        // tag has already dropped that queued show, so only later shows are replayed.
        this.fragmentStateValid.set(true);
        this.mTrackingProvider.startActivity();
        this.outstandingTransactions.execute(getSupportFragmentManager());

        for (String tag : outstandingDismissDialogTags) {
            Log.debug(TAG, "Queued dialog with tag '" + tag +"' was dismissed.");
            dismissDialogInternal(tag);
        }
        outstandingDismissDialogTags.clear();

        for (DialogHolder holder : outstandingShowDialogs) {
            final String tag = holder.tag;
            Log.debug(TAG, "Queued dialog with tag '" + tag + "' was displayed.");
            showDialogInternal(holder.dialog, tag, holder.params);
        }
        outstandingShowDialogs.clear();
    }

    @Override
    protected void onPause() {
        this.mTrackingProvider.stopActivity();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG ,"onStop");
        // Also cleared here, so requests made after stop are queued even when onSaveInstanceState
        // was not called.
        this.fragmentStateValid.set(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "onDestroy. isFinishing: " + isFinishing());
    }

    /**
     * @return True if fragments state is still valid and changes may be commited.  False otherwise
     */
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
        // Default params: duplicates allowed, no immediate execution.
        showDialog(dialogBuilder, tag, new ShowDialogParams());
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
        final DialogFragment finalDialog = dialog;
        final String finalTag = tag;
        final ShowDialogParams finalParams = params;
        // Runs at once when already on the UI thread, otherwise it is posted. The flag and the
        // queues are only read or changed inside such tasks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseAppCompatActivity.this.fragmentStateValid.get()) {
                    Log.debug(TAG, "Dialog with tag '" + finalTag + "' could not be displayed, queued for onResume.");
                    // While queued, duplicates are matched by tag only. The first queued instance
                    // and its params win.
                    if (finalParams.ignoreDuplicates) {
                        for (DialogHolder holder : BaseAppCompatActivity.this.outstandingShowDialogs) {
                            if (holder.tag.equals(finalTag)) {
                                // Already queued for display, do not bother continuing.
                                return;
                            }
                        }
                    }
                    BaseAppCompatActivity.this.outstandingShowDialogs.add(new DialogHolder(finalDialog, finalTag, finalParams));
                } else {
                    // Only a dialog that is already showing counts as a duplicate. One still
                    // pending in the fragment manager does not.
                    if (finalParams.ignoreDuplicates && isDialogVisible(finalTag)) {
                        return;
                    }
                    showDialogInternal(finalDialog, finalTag, finalParams);
                }
            }
        });
    }

    /**
     * Attempts to dismiss the dialog identified by the specified tag.
     * If this call is made in the onPause window, this call request will be commited during the onResume handling.
     *
     * @param tag The tag used to identify the dialog fragment instance being dismissed.
     */
    public void dismissDialog(String tag) {
        final String finalTag = tag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseAppCompatActivity.this.fragmentStateValid.get()) {
                    dismissDialogInternal(finalTag);
                } else {
                    // Duplicate tags are not filtered. Dismissing a tag with no dialog does
                    // nothing.
                    Iterator<DialogHolder> showIterator = BaseAppCompatActivity.this.outstandingShowDialogs.iterator();
                    while (showIterator.hasNext()) {
                        String queuedTag = showIterator.next().tag;
                        if (finalTag == null ? queuedTag == null : finalTag.equals(queuedTag)) {
                            showIterator.remove();
                        }
                    }
                    BaseAppCompatActivity.this.outstandingDismissDialogTags.add(finalTag);
                }
            }
        });
    }

    public boolean isDialogVisible(String tag) {
        DialogFragment dialog = getDialog(tag);
        // False until the fragment has created its Dialog and that Dialog is showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    public DialogFragment getDialog(String tag) {
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when the tag belongs to a fragment that is not a DialogFragment.
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            return (DialogFragment)dialogFragment;
        }
        return null;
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
     * Does an action in the OnResume window to show/dismiss progress dialog.
     *
     * @param isEnabled True to display the progress dialog, false otherwise.
     * @param message An optional message to show the user while the wait is enabled.
     * @param cancelListener Listener to execute when user cancels the wait..
     */
    public void enableWait(boolean isEnabled, String message, Dialog.CancelDialogListener cancelListener) {
        // First dismiss any existing verify dialog
        dismissDialog(PROGRESS_DIALOG_TAG);

        // The dismiss above is issued before the show below. Both go through runOnUiThread, and
        // the dismissal queue is drained before the show queue, so the old progress dialog always
        // goes first.
        if (isEnabled) {
            // turn off tracking while waiting
            if (this.mTrackingProvider != null){
                // Tracking stays off while the wait is shown. It is turned back on only by a later
                // call with isEnabled false, and skipped when no provider exists.
                this.mTrackingProvider.toogleTracking(false);
            }

            Dialog.Builder dialog = new Dialog.Builder();
            dialog.transparent(true);
            dialog.positiveButton(null);
            View view;
            // An empty message is treated like null and gets the default accessibility text.
            if (message != null && message.length() > 0) {
                view = getLayoutInflater().inflate(R.layout.view_progress_dialog_text, null, false);
                TextView progressDialogText = (TextView) view.findViewById(R.id.progress_dialog_text);
                progressDialogText.setText(message);
                dialog.accessibilityMessage(message);
            } else {
                view = getLayoutInflater().inflate(R.layout.view_progress_dialog, null, false);
                // Update default accessibility message if no text provided
                dialog.accessibilityMessage(getString(R.string.waiting_dialog_default_accessibility_message));
            }
            dialog.customView(view);
            if (cancelListener != null) {
                // The wait can be cancelled only when a listener is given.
                dialog.cancellable(true);
                dialog.listener(cancelListener);
            }

            // Executing immediately adds the fragment before the UI-thread task returns, so a
            // lookup by tag finds it straight away.
            showDialog(dialog, PROGRESS_DIALOG_TAG, new ShowDialogParams().executeImmediately(true));
        } else if (this.mTrackingProvider != null){
            // resume tracking if not waiting
            this.mTrackingProvider.toogleTracking(true);
        }
    }

    /**
     * @return True if there is currently a progress dialogue being shown, false otherwise.
     */
    public boolean isWaitEnabled() {
        // A wait that is still queued, or not yet showing, reports false.
        return isDialogVisible(PROGRESS_DIALOG_TAG);
    }

    public void showDebugToast(final String message) {
        if (!Environment.isReleaseBuild()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(BaseAppCompatActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    public boolean isTalkBackEnabled() {
        AccessibilityManager am = (AccessibilityManager) BaseAppCompatActivity.this.getSystemService(ACCESSIBILITY_SERVICE);

        // Both must hold. Touch exploration is what TalkBack switches on.
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }

    protected void commitFragmentTransaction(FragmentTransaction ft) {
        commitFragmentTransaction(ft, false);
    }

    protected void commitFragmentTransaction(final FragmentTransaction ft, final boolean executeImmediately) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseAppCompatActivity.this.fragmentStateValid.get()) {
                    ft.commit();
                    if (executeImmediately) {
                        // Flushes every pending transaction on the support manager, not only this
                        // one.
                        getSupportFragmentManager().executePendingTransactions();
                    }
                } else {
                    Log.debug(TAG, "Could not commit fragment transaction, queued for onResume.");
                    // The same transaction object is committed later, so the caller must not
                    // change it after passing it in.
                    outstandingTransactions.add(ft, executeImmediately);
                }
            }
        });
    }

    private void showDialogInternal(DialogFragment dialog, String tag, ShowDialogParams params) {
        // Only reached while state is valid, so the commit inside show cannot hit the state-loss
        // check.
        dialog.show(getSupportFragmentManager(), tag);
        if (params.executeImmediately) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void dismissDialogInternal(String tag) {
        DialogFragment dialog = getDialog(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Typed variant of findViewById, casting the found view to the expected type.
     */
    protected <T extends View> T findById(@IdRes int id) {
        // Unchecked cast: a mismatched T fails with ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    /**
     * Holds the dialog instance and its params until the next onResumeFragments.
     */
    private static class DialogHolder {
        private DialogFragment dialog;
        private String tag;
        private ShowDialogParams params;

        private DialogHolder(DialogFragment dialog, String tag, ShowDialogParams params) {
            this.dialog = dialog;
            this.tag = tag;
            this.params = params;
        }
    }
}
