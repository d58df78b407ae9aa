/*
 * Base for support-library action-bar activities: onCreate is final and runs a fixed sequence of
 * app init, the subclass pre-view hook, layout inflation, optional default fonts, reading the
 * theme's close animations, tracking lookup, the subclass view hook and page tracking. Dialog
 * shows, dismisses and fragment transactions check a flag that is true only while fragment state
 * may be changed; otherwise they are queued and replayed in onResumeFragments. The queues and the
 * flag are touched from lifecycle callbacks and runOnUiThread runnables, so all on the UI thread.
 * It also replaces accessibility event text, adds back-press hooks and shows a progress dialog
 * that pauses tracking.
 */
package com.dorrifen.banking.android.commons.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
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
 * Subclasses supply the layout through getContentLayout and customise creation only through
 * onPreViewCreate and onViewCreate, since onCreate is final.
 */
@Deprecated
public abstract class BaseActionBarActivity extends ActionBarActivity implements BaseActivityHelper.OmnitureConfigurable {

    private static final String TAG = BaseActionBarActivity.class.getSimpleName();
    /**
     * One fixed tag for the progress dialog, so enableWait always replaces the previous one and
     * isWaitEnabled can find it.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog_tag";
    /**
     * Resource ids of the theme's close animations, read in onCreate and applied in finish; 0 when
     * the theme defines none.
     */
    private int activityCloseEnterAnimation;
    private int activityCloseExitAnimation;

    /**
     * A show request made while fragment state was invalid, kept with its original arguments so
     * onResumeFragments can replay it unchanged.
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


    /**
     * Starts false, so anything requested before the first onResumeFragments is queued; committing
     * after state is saved throws IllegalStateException in the support fragment manager, which
     * this flag avoids.
     */
    private AtomicBoolean fragmentStateValid = new AtomicBoolean(false);


    private PendingFragmentTransactions outstandingTransactions;
    /**
     * Pending shows in call order; dismissDialog removes entries whose tag matches.
     */
    private List<DialogHolder> outstandingShowDialogs;
    /**
     * Tags dismissed while state was invalid; replayed before pending shows.
     */
    private List<String> outstandingDismissDialogTags;

    /**
     * Used without a null check in onResumeFragments and onPause, so the registry must return a
     * provider.
     */
    protected TrackingProvider mTrackingProvider;
    /**
     * When non-null, replaces the text of every accessibility event this activity dispatches.
     */
    protected String accessibilityDescription = null;

    protected abstract int getContentLayout();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs before both subclass hooks and before the layout is set.
        AppInit.init(this);

        // Called before setContentView, so no content views exist yet inside this hook.
        onPreViewCreate(savedInstanceState);
        setContentView(getContentLayout());

        // The font pair is loaded from assets only when FontUtil has none yet; then every view
        // under the content root is updated.
        if (applyCustomFont()) {
            if (FontUtil.getDefaultFont() == null) {
                FontUtil.setDefaultFont(Typeface.createFromAsset(getAssets(), "Arial.ttf"), Typeface.createFromAsset(getAssets(), "ArialBold.ttf"));
            }
            FontUtil.updateFonts(getWindow().getDecorView().findViewById(android.R.id.content));
        }

        // Created before onViewCreate, so that hook may already call showDialog or
        // commitFragmentTransaction; those calls queue because the flag is still false.
        outstandingTransactions = new PendingFragmentTransactions();
        outstandingShowDialogs = new ArrayList<DialogHolder>();
        outstandingDismissDialogTags = new ArrayList<String>();

        // Resolve the theme's close animations so finish() can apply them
        TypedArray activityStyle = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // First lookup gets the theme's windowAnimationStyle resource; the second reads the two
        // close animations from that style, each 0 if absent.
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        activityStyle = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();

        mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);

        // Runs after all base setup, so subclasses can rely on the layout, fonts, queues and
        // tracking provider.
        onViewCreate(savedInstanceState);

        // Tracking happens after onViewCreate, so state set there is available to the tracking-key
        // getters.
        if (shouldTrack()) {
            BaseActivityHelper.trackPage(this);
        }
    }

    /**
     * Returning false only skips page tracking at creation; onResumeFragments and onPause still
     * start and stop the provider.
     */
    public boolean shouldTrack() {
        return true;
    }

    public boolean applyCustomFont() {
        return true;
    }

    public void setAccessibilityDescription(int accessibilityDescriptionRes) {
        accessibilityDescription = getString(accessibilityDescriptionRes);
    }

    public void setAccessibilityDescription(String accessibilityDescription) {
        this.accessibilityDescription = accessibilityDescription;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // With a description set, the event's text is cleared to hold just that string and true is
        // returned without default population; otherwise the framework fills it.
        boolean dispatched = false;
        if (this.accessibilityDescription == null) {
            dispatched = super.dispatchPopulateAccessibilityEvent(event);
        } else {
            event.getText().clear();
            event.getText().add(this.accessibilityDescription);
            dispatched = true;
        }
        return dispatched;
    }

    /**
     * The flag is set first so replayed work goes straight through instead of being queued again.
     * Order is transactions, then dismisses, then shows. A dismiss queued after a show with the
     * same tag has already dropped that queued show, so only later shows are replayed.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        fragmentStateValid.set(true);

        // Started here and stopped in onPause, so each resume and pause pair brackets one tracked
        // activity period.
        mTrackingProvider.startActivity();

        outstandingTransactions.execute(getSupportFragmentManager());

        Iterator<String> dismissIterator = outstandingDismissDialogTags.iterator();
        while (dismissIterator.hasNext()) {
            String tag = dismissIterator.next();
            Log.debug(TAG, "Queued dialog with tag '" + tag + "' was dismissed.");
            // A tag with no dialog fragment is ignored, so dismissing a dialog that was never
            // shown does nothing.
            dismissDialogInternal(tag);
        }

        outstandingDismissDialogTags.clear();

        Iterator<DialogHolder> showIterator = outstandingShowDialogs.iterator();
        while (showIterator.hasNext()) {
            DialogHolder holder = showIterator.next();
            String tag = holder.tag;
            Log.debug(TAG, "Queued dialog with tag '" + tag + "' was displayed.");
            // Replayed shows skip the isDialogVisible check that live calls make for
            // ignoreDuplicates; duplicates were filtered only against other queued entries.
            showDialogInternal(holder.dialog, tag, holder.params);
        }

        outstandingShowDialogs.clear();
    }

    @Override
    protected void onPause() {
        // Tracking stops before the framework pause runs.
        mTrackingProvider.stopActivity();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG, "onStop");
        // Also cleared here because onSaveInstanceState is not guaranteed before stop, for example
        // when finishing.
        fragmentStateValid.set(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "onDestroy. isFinishing: " + isFinishing());
    }

    @Override
    public void finish() {
        super.finish();

        // Must follow finish to apply the theme's close animations; 0 ids mean no animation.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    protected void onPreViewCreate(Bundle savedInstance) {
    }

    /**
     * Activity instances initialization method.
     * This method is called after all basic variables are initialized (as described in {@link #onCreate(Bundle)}.
     * The content layout is inflated as well at this point.
     */
    protected void onViewCreate(Bundle savedInstance) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(TAG, "onSaveInstanceState called.");
        // Cleared before super, so any request made while state is being saved is queued.
        fragmentStateValid.set(false);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called after the default back press handling when {@link #onViewBackPressed()} did not handle it.
     */
    protected void afterBackPressed() {
    }

    /**
     * This method is called whenever back button is pressed. To customize the back button handling, override
     * {@link #onViewBackPressed()}.
     */
    @Override
    public void onBackPressed() {
        Log.debug(TAG, "onBackPressed");
        if (!onViewBackPressed()) {
            super.onBackPressed();
            // Only runs when default handling ran, which may already have finished the activity.
            afterBackPressed();
        }
    }

    /**
     * Called when back button is pressed, before the default handling and {@link #afterBackPressed()}.
     *
     * @return True if button back press is handled. False otherwise.
     */
    protected boolean onViewBackPressed() {
        return false;
    }

    public boolean isFragmentStateValid() {
        return fragmentStateValid.get();
    }

    public void showDialog(final Dialog.Builder dialogBuilder, final String tag) {
        showDialog(dialogBuilder, tag, new ShowDialogParams());
    }

    public void showDialog(final Dialog.Builder dialogBuilder, final String tag, final ShowDialogParams params) {
        // The builder is built on the calling thread, before the hop to the UI thread.
        showDialog(dialogBuilder.build(), tag, params);
    }

    public void showDialog(final DialogFragment dialog, final String tag) {
        showDialog(dialog, tag, new ShowDialogParams());
    }

    public void showDialog(final DialogFragment dialog, final String tag, final ShowDialogParams params) {
        // Runs at once when called on the UI thread, otherwise posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fragmentStateValid.get()) {
                    Log.debug(TAG, "Dialog with tag '" + tag + "' could not be displayed, queued for onResume.");
                    boolean allowToAdd = true;
                    // Example: two calls with tag "a" and ignoreDuplicates while stopped queue one
                    // entry; without the flag both are queued and both show on resume.
                    if (params.ignoreDuplicates) {
                        Iterator<DialogHolder> iterator = outstandingShowDialogs.iterator();
                        while (iterator.hasNext()) {
                            DialogHolder holder = iterator.next();
                            if (holder.tag.equals(tag)) {
                                allowToAdd = false;
                                break;
                            }
                        }
                    }
                    if (allowToAdd) {
                        outstandingShowDialogs.add(new DialogHolder(dialog, tag, params));
                    }
                    return;
                }

                // While live, ignoreDuplicates blocks the show only if a dialog with that tag is
                // actually showing; a fragment present but not showing does not block it.
                if (!params.ignoreDuplicates || !isDialogVisible(tag)) {
                    showDialogInternal(dialog, tag, params);
                }
            }
        });
    }

    private void showDialogInternal(DialogFragment dialog, String tag, ShowDialogParams params) {
        dialog.show(getSupportFragmentManager(), tag);

        // Running pending transactions makes the fragment findable by tag as soon as this returns.
        if (params.executeImmediately) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void dismissDialog(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragmentStateValid.get()) {
                    dismissDialogInternal(tag);
                } else {
                    Iterator<DialogHolder> showIterator = outstandingShowDialogs.iterator();
                    while (showIterator.hasNext()) {
                        String queuedTag = showIterator.next().tag;
                        // Null-safe tag match. Example: show "x" queued, then dismiss "x": the
                        // queued show is removed and "x" is recorded; on resume the dismiss finds
                        // nothing and nothing is shown.
                        if (tag == null ? queuedTag == null : tag.equals(queuedTag)) {
                            showIterator.remove();
                        }
                    }
                    // Still recorded, to dismiss a dialog already in the fragment manager when
                    // state becomes valid.
                    outstandingDismissDialogTags.add(tag);
                }
            }

        });
    }

    private void dismissDialogInternal(String tag) {
        DialogFragment dFragment = getDialog(tag);

        if (dFragment != null) {
            dFragment.dismiss();
        }
    }

    protected void commitFragmentTransaction(final FragmentTransaction ft) {
        commitFragmentTransaction(ft, false);
    }

    protected void commitFragmentTransaction(final FragmentTransaction ft, final boolean executeImmediately) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (fragmentStateValid.get()) {
                    // Queued transactions keep their executeImmediately choice for replay.
                    ft.commit();

                    if (executeImmediately) {
                        getSupportFragmentManager().executePendingTransactions();
                    }
                } else {
                    Log.debug(TAG, "Could not commit fragment transaction, queued for onResume.");
                    outstandingTransactions.add(ft, executeImmediately);
                }
            }
        });
    }

    public boolean isDialogVisible(String tag) {
        DialogFragment dFragment = getDialog(tag);
        // True only if the fragment exists, has created its Dialog and that Dialog is showing.
        return (dFragment != null && dFragment.getDialog() != null && dFragment.getDialog().isShowing());
    }

    /**
     * Returns the dialog fragment registered with the given tag.
     *
     * @param tag fragment tag
     * @return null if there is no dialog fragment with this tag.
     */
    public DialogFragment getDialog(String tag) {
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment under this tag that is not a DialogFragment yields null.
        if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
            dialogFragment = (DialogFragment) dialogFragment;
        } else {
            dialogFragment = null;
        }
        return (DialogFragment) dialogFragment;
    }

    public void enableWait(boolean state) {
        enableWait(state, null);
    }

    public void enableWait(boolean state, String text) {
        enableWait(state, text, null);
    }

    public void enableWait(boolean state, String text, Dialog.CancelDialogListener cancelListener) {
        // Dismisses any existing progress dialog first, so a second enableWait(true) leaves one
        // dialog and enableWait(false) only dismisses.
        dismissDialog(PROGRESS_DIALOG_TAG);

        if (state) {
            if (mTrackingProvider != null) {
                // Tracking is paused while the wait dialog is up and resumed by enableWait(false),
                // even if it was never paused.
                mTrackingProvider.toogleTracking(false);
            }

            Dialog.Builder progressDialog = new Dialog.Builder();

            progressDialog.transparent(true);
            progressDialog.positiveButton(null);
            View view;

            // Non-empty text selects the text layout and doubles as the accessibility message;
            // null or "" falls back to the plain layout and the default message string.
            if (text != null && text.length() > 0) {
                view = getLayoutInflater().inflate(R.layout.view_progress_dialog_text, null, false);
                TextView textView = (TextView) view.findViewById(R.id.progress_dialog_text);
                textView.setText(text);
                progressDialog.accessibilityMessage(text);
            } else {
                view = getLayoutInflater().inflate(R.layout.view_progress_dialog, null, false);
                progressDialog.accessibilityMessage(getString(R.string.waiting_dialog_default_accessibility_message));
            }

            progressDialog.customView(view);

            // The dialog can be cancelled only when a listener is given.
            if (cancelListener != null) {
                progressDialog.cancellable(true);
                progressDialog.listener(cancelListener);
            }

            // The dismiss and the show both go through runOnUiThread, so from a background thread
            // they are posted and run in that order.
            showDialog(progressDialog, PROGRESS_DIALOG_TAG, new ShowDialogParams().executeImmediately(true));
        } else {
            if (mTrackingProvider != null) {
                mTrackingProvider.toogleTracking(true);
            }
        }
    }

    public boolean isWaitEnabled() {
        return isDialogVisible(PROGRESS_DIALOG_TAG);
    }

    public void showDebugToast(final String message) {
        // Toasts appear only in non-release builds.
        if (!Environment.isReleaseBuild()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActionBarActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Verify whether user has talk back enabled on his system.
     *
     * @return true is talk back is enabled or false otherwise
     */
    public boolean isTalkBackEnabled() {

        boolean talkBackState = false;
        AccessibilityManager am = (AccessibilityManager) this
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True when accessibility is on and touch exploration is enabled, whichever service
        // enabled it.
        if (am.isEnabled()) {
            if (am.isTouchExplorationEnabled()) {
                talkBackState = true;
            }
        }
        return talkBackState;
    }

    @Override
    public String getOmnitureTrackingKey() {
        // Null makes BaseActivityHelper.trackPage skip tracking unless a subclass overrides this.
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

}
