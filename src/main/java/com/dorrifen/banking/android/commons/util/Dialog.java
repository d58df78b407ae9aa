/*
 * Shows a configurable alert dialog as a support-library DialogFragment. A Builder gathers options
 * into a serializable Params object, and build() stores it in the fragment's arguments while
 * handing over the custom view and listener directly. onCreate reads the Params back, and
 * onCreateDialog inflates a layout and fills its title, message and buttons from them, then
 * composes the text spoken for the whole dialog. Button clicks, cancellation and dismissal are
 * reported to an optional DialogListener, and three abstract adapters supply empty defaults for
 * it. The custom view and listener are not saved in the argument bundle, so only the retained
 * fragment instance keeps them.
 */
package com.dorrifen.banking.android.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.R;

import java.io.Serializable;

/**
 * {@link DialogFragment} implementation that reads all configuration parameters
 * from a {@link Params} serializable class. To create a new dialog use the
 * nested {@link Builder} class.
 */
public class Dialog extends DialogFragment {

    /** Resource not set. */
    private static final int RESOURCE_NOT_SET = -1;

    /**
     * Key under which newInstance writes the Params and onCreate reads them back.
     */
    private static final String PARAMS_BUNDLE_KEY = "params";
    /**
     * Set only by Builder.build through setCustomView; when non-null it replaces the message text
     * in onCreateDialog.
     */
    private View customView;
    private Params params;
    /**
     * May be null, so every callback site checks it before calling.
     */
    private DialogListener dialogListener;

    /**
     * Only the Params go into the arguments. Builder.build assigns the custom view and listener
     * after this returns, so calling newInstance directly gives a dialog without them.
     */
    public static Dialog newInstance(Builder builder) {
        Dialog dialog = new Dialog();
        Bundle args = new Bundle(1);
        args.putSerializable(PARAMS_BUNDLE_KEY, builder.params);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, with its non-serialized custom view and listener, across
        // activity recreation; onDestroyView checks this flag.
        setRetainInstance(true);
        // Requires the arguments written by newInstance; a Dialog made with the bare constructor
        // has none, and this line throws.
        params = (Params) getArguments().getSerializable(PARAMS_BUNDLE_KEY);
        // With the Builder default of false, the back key and outside touches cannot cancel the
        // dialog, so onCancel is not reached that way.
        setCancelable(params.cancellable);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.dialogCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the view teardown during a configuration change from
        // running the fragment's dismiss handling, so a retained dialog is shown again instead of
        // being removed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both buttons call dismiss(), so this runs after every click as well, following
        // dialogConfirmed or dialogRejected.
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.dialogDismissed();
        }
    }

    public void setListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    private void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Builds the content in a fixed order: base layout, background, title, body, buttons, spoken
     * text, then the window. The locals title and message feed the spoken text, so they stay null
     * when the title is hidden or a custom view is used.
     */
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();

        ViewGroup dialogLayout;
        // A custom dialog layout takes precedence over the scrollable flag. It must contain the
        // same view IDs used below, because the findViewById results are used without null checks.
        if (params.customDialogLayoutRes != RESOURCE_NOT_SET) {
            dialogLayout = (ViewGroup) inflater.inflate(params.customDialogLayoutRes, null);
        } else {
            if (params.scrollable) {
                dialogLayout = (ViewGroup) inflater.inflate(R.layout.view_dialog_scrollable, null);
            } else {
                dialogLayout = (ViewGroup) inflater.inflate(R.layout.view_dialog_not_scrollable, null);
            }
        }


        if (!params.useSystemFont) {
        }

        // Clears only the inner container's background; the window's own background is made
        // transparent near the end.
        if (params.transparent) {
            dialogLayout.findViewById(R.id.alert_container).setBackgroundColor(Color.TRANSPARENT);
        }
        String title = null;
        // The title row and divider are only ever made visible here; when showTitle is false the
        // layout's own visibility applies and title stays null, so the spoken text leaves it out.
        if (params.showTitle) {
            dialogLayout.findViewById(R.id.title_layer).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(R.id.title_message_divider).setVisibility(View.VISIBLE);
            // title(String) does not set dialogType, so the icon appears only when a Type was
            // given.
            if (params.dialogType != null) {
                ImageView dialogImage = (ImageView) dialogLayout.findViewById(R.id.alert_icon);
                dialogImage.setImageResource(params.dialogType.icon);
                dialogImage.setVisibility(View.VISIBLE);
            }
            // The text is checked before the resource; the Builder setters clear the other one, so
            // only the last choice is set.
            if (params.titleText != null) {
                title = params.titleText;
            } else if (params.titleRes != RESOURCE_NOT_SET) {
                title = getString(params.titleRes);
            }
            // With showTitle true but neither text nor resource set, the title view keeps whatever
            // text its layout defines.
            if (title != null) {
                TextView titleView = (TextView) dialogLayout.findViewById(R.id.title);
                titleView.setText(title);
            }
        }

        String message = null;
        TextView messageTextView = (TextView) dialogLayout.findViewById(R.id.message);
        // A custom view hides the message entirely: messageText and messageRes are ignored and
        // message stays null, so the SUMMARY and ALL_CONTENT spoken text contain no message.
        if (customView != null) {
            messageTextView.setVisibility(View.GONE);
            ViewGroup customViewHolder = (ViewGroup) dialogLayout.findViewById(R.id.custom_content);
            customViewHolder.setVisibility(View.VISIBLE);
            // A view can have only one parent. When a retained fragment rebuilds its dialog, the
            // same custom view is still inside the previous layout, and addView would throw unless
            // it is detached first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customViewHolder.addView(customView);
        } else {
            if (params.messageText != null) {
                message = params.messageText;
            } else if (params.messageRes != RESOURCE_NOT_SET) {
                message = getString(params.messageRes);
            }
            if (message != null) {
                // The double-tap helper reads link spans from the text, so it must run after the
                // HTML content has been set.
                if (params.linkify) {
                    FontUtil.setTextViewHtmlContent(activity, messageTextView, message);
                    addMessageAccessibilityDoubleTap(activity, messageTextView);
                } else {
                    messageTextView.setText(message);
                }

                // Overrides what a screen reader reads for the message view; it is applied only
                // when a message was set and no custom view is used.
                if(params.messageAccessibilityText != null){
                    messageTextView.setContentDescription(params.messageAccessibilityText);
                }
            }
        }


        // A button is shown when it has non-empty text or a resource. Because the Builder defaults
        // the positive text to "Ok", a dialog built with only negativeButton("Cancel") shows both
        // Ok and Cancel.
        boolean positive = !TextUtils.isEmpty(params.positiveButtonText) || params.positiveButtonRes != RESOURCE_NOT_SET;
        boolean negative = !TextUtils.isEmpty(params.negativeButtonText) || params.negativeButtonRes != RESOURCE_NOT_SET;
        if (positive || negative) {
            int layoutRes;
            // A custom button layout overrides the orientation; it must contain the
            // positive_response and negative_response IDs.
            if (params.customButtonLayoutRes != RESOURCE_NOT_SET) {
                layoutRes = params.customButtonLayoutRes;
            } else if (params.orientation == ButtonOrientation.HORIZONTAL) {
                layoutRes = R.layout.view_dialog_horizontal_buttons;
            } else {
                layoutRes = R.layout.view_dialog_vertical_buttons;
            }

            View buttonsLayout = inflater.inflate(layoutRes, null);

            if (positive) {
                Button positiveButton = (Button) buttonsLayout.findViewById(R.id.positive_response);
                if (params.positiveButtonText != null) {
                    positiveButton.setText(params.positiveButtonText);
                } else {
                    positiveButton.setText(params.positiveButtonRes);
                }
                // Only configured buttons are made visible; an unused one keeps the visibility
                // from its layout.
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss(), so dialogConfirmed always comes
                        // before dialogDismissed.
                        if (dialogListener != null) {
                            dialogListener.dialogConfirmed(Dialog.this);
                        }
                        dismiss();
                    }
                });
            }

            if (negative) {
                Button negativeButton = (Button) buttonsLayout.findViewById(R.id.negative_response);
                if (params.negativeButtonText != null) {
                    negativeButton.setText(params.negativeButtonText);
                } else {
                    negativeButton.setText(params.negativeButtonRes);
                }
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            dialogListener.dialogRejected();
                        }
                        dismiss();
                    }
                });
            }
            // The buttons are appended as the last child of the root layout, after the title and
            // body.
            dialogLayout.addView(buttonsLayout);
        }

        // Builds the spoken text for the whole dialog. For example, in ALL_CONTENT a title "Error"
        // and message "Try again" give "Error.Try again", with no space after the dot. In CUSTOM
        // mode with no accessibilityMessage string or resource this stays empty, and only the "Alert: " prefix
        // is read.
        String accessibilityText = "";
        // The mode must not be null, because a switch on a null enum throws; the Builder sets
        // ALL_CONTENT by default.
        switch (params.accessibilityTalkBackMode) {
            case SUMMARY:
                // SUMMARY prefers the title and falls back to the message; with neither, the text
                // stays empty.
                if(title != null) {
                    accessibilityText = title;
                }else if(message != null) {
                    accessibilityText = message;
                }
                break;
            case ALL_CONTENT:
                if(title != null) {
                    accessibilityText = title + ".";
                }
                if(message != null) {
                    accessibilityText = accessibilityText + message;
                }
                break;
            case CUSTOM:
                // The string wins over the resource, even if the resource was set later, because
                // neither setter clears the other: accessibilityMessage("A") followed by
                // accessibilityMessage(R.string.x) still reads "A".
                if(params.accessibilityMessage != null) {
                    accessibilityText = params.accessibilityMessage;
                } else if (params.accessibilityMessageRes != RESOURCE_NOT_SET) {
                    accessibilityText = getString(params.accessibilityMessageRes);
                }
                break;
        }

        // The prefix is always added; SUMMARY with the title "Error" is announced as "Alert:
        // Error".
        AccessibleDialog dialog = new AccessibleDialog(getActivity(), "Alert: " + accessibilityText);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // A transparent window leaves only the inflated layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Dialog that announces a fixed accessibility text instead of its content.
     */
    private static class AccessibleDialog extends android.app.Dialog {

        private String accessibilityText;

        public AccessibleDialog(final Context context, final String accessibilityText) {
            super(context);
            this.accessibilityText = accessibilityText;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
            // Adds the fixed text and returns true without calling super, so the child views' text
            // is not added to events populated through this method.
            event.getText().add(accessibilityText);
            return true;
        }
    }

    /**
     * Selects the built-in button layout; it is ignored when a custom button layout is set.
     */
    public enum ButtonOrientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Selects how onCreateDialog composes the spoken text: the title or else the message, the
     * title and message joined by a dot, or a text set explicitly.
     */
    public enum AccessibilityTalkBackMode {
        SUMMARY, ALL_CONTENT, CUSTOM
    }

    /**
     * icon is the drawable shown in the title row; description is a text label carried with each
     * constant.
     */
    public enum Type {
        INFO(R.drawable.ic_info, "Info"),
        WARNING(R.drawable.ic_warning, "Warning"),
        ERROR(R.drawable.ic_error, "Error"),
        CRITICAL(R.drawable.ic_critical_error, "Error");

        public final int icon;
        public final String description;

        private Type(int icon, String description) {
            this.icon = icon;
            this.description = description;
        }
    }

    /**
     * Callbacks for the two buttons, cancellation and dismissal; only dialogConfirmed receives the
     * dialog itself.
     */
    public interface DialogListener {

        void dialogConfirmed(Dialog dialog);

        void dialogRejected();

        void dialogCancelled();

        void dialogDismissed();
    }

    /**
     * Leaves only dialogConfirmed for subclasses to implement.
     */
    public static abstract class ConfirmDialogListener implements DialogListener {

        @Override
        public void dialogRejected() {
            // nothing
        }

        @Override
        public void dialogCancelled() {
            // nothing
        }

        @Override
        public void dialogDismissed() {
            // nothing
        }
    }

    /**
     * Leaves only dialogCancelled for subclasses to implement.
     */
    public static abstract class CancelDialogListener implements DialogListener {

        @Override
        public void dialogConfirmed(Dialog dialog) {
            // nothing
        }

        @Override
        public void dialogRejected() {
            // nothing
        }

        @Override
        public void dialogDismissed() {
            // nothing
        }
    }

    /**
     * Implements every callback as a no-op, so subclasses override only the ones they need.
     */
    public static abstract class DialogAdapter implements DialogListener {

        @Override
        public void dialogConfirmed(Dialog dialog) {
            // nothing
        }

        @Override
        public void dialogRejected() {
            // nothing
        }

        @Override
        public void dialogCancelled() {
            // nothing
        }

        @Override
        public void dialogDismissed() {
            // nothing
        }
    }

    /**
     * Builder class for {@link Dialog}.
     * <p/>
     * Defaults:
     * <p/>
     * Cancellable: false
     * <p/>
     * Show title: false
     * <p/>
     * Positive button text: Ok
     * <p/>
     * Custom view: none
     * <p/>
     * Use system font: false
     * <p/>
     * Transparent background: false
     * <p/>
     * Scrollable: false
     * <p/>
     * Title resource: none
     * <p/>
     * Message resource: none
     * <p/>
     * Positive button resource: none
     * <p/>
     * Negative button resource: none
     * <p/>
     * Custom button layout resource: none
     * <p/>
     * Custom dialog layout resource: none
     * <p/>
     * Linkify message: false
     * <p/>
     * Accessibility mode: ALL_CONTENT
     * <p/>
     * Explicit message accessibility resource: none
     */
    public static class Builder {

        /**
         * Each Builder fills one Params object, which build hands to the fragment's arguments.
         */
        private Params params = new Params();

        private View customView;

        private DialogListener dialogListener;

        /**
         * Fields not assigned here, such as linkify and the text fields, start at Java's defaults
         * of false and null.
         */
        public Builder() {
            params.cancellable = false;
            params.showTitle = false;
            params.positiveButtonText = "Ok";
            params.orientation = ButtonOrientation.HORIZONTAL;
            customView = null;
            params.useSystemFont = false;
            params.transparent = false;
            params.scrollable = false;
            params.titleRes = RESOURCE_NOT_SET;
            params.messageRes = RESOURCE_NOT_SET;
            params.positiveButtonRes = RESOURCE_NOT_SET;
            params.negativeButtonRes = RESOURCE_NOT_SET;
            params.customButtonLayoutRes = RESOURCE_NOT_SET;
            params.customDialogLayoutRes = RESOURCE_NOT_SET;
            params.accessibilityTalkBackMode = AccessibilityTalkBackMode.ALL_CONTENT;
            params.accessibilityMessageRes = RESOURCE_NOT_SET;
        }

        public Builder cancellable(boolean cancellable) {
            params.cancellable = cancellable;
            return this;
        }

        /**
         * Each text setter clears its resource twin, and each resource setter clears the text:
         * positiveButton("Yes") followed by positiveButton(R.string.ok) shows the resource.
         */
        public Builder positiveButton(String buttonText) {
            params.positiveButtonText = buttonText;
            params.positiveButtonRes = RESOURCE_NOT_SET;
            return this;
        }

        public Builder positiveButton(int buttonTextRes) {
            params.positiveButtonText = null;
            params.positiveButtonRes = buttonTextRes;
            return this;
        }

        public Builder negativeButton(String buttonText) {
            params.negativeButtonText = buttonText;
            params.negativeButtonRes = RESOURCE_NOT_SET;
            return this;
        }

        public Builder negativeButton(int buttonTextRes) {
            params.negativeButtonText = null;
            params.negativeButtonRes = buttonTextRes;
            return this;
        }

        public Builder title(Type type, String title) {
            params.showTitle = true;
            params.dialogType = type;
            params.titleText = title;
            params.titleRes = RESOURCE_NOT_SET;
            return this;
        }

        public Builder title(Type type, int titleRes) {
            params.showTitle = true;
            params.dialogType = type;
            params.titleText = null;
            params.titleRes = titleRes;
            return this;
        }

        /**
         * Leaves any dialogType set by an earlier call in place, so its icon still shows.
         */
        public Builder title(String title) {
            params.showTitle = true;
            params.titleText = title;
            params.titleRes = RESOURCE_NOT_SET;
            return this;
        }

        public Builder message(String message) {
            params.messageText = message;
            params.messageRes = RESOURCE_NOT_SET;
            return this;
        }

        public Builder message(int messageRes) {
            params.messageText = null;
            params.messageRes = messageRes;
            return this;
        }

        /**
         * Used only when a message is shown and no custom view replaces it.
         */
        public Builder messageAccessibility(String message){
            params.messageAccessibilityText = message;
            return this;
        }

        public Builder buttonOrientation(ButtonOrientation orientation) {
            params.orientation = orientation;
            return this;
        }

        /**
         * The layout must contain the positive_response and negative_response IDs.
         */
        public Builder customButtonLayout(int buttonLayoutRes) {
            params.customButtonLayoutRes = buttonLayoutRes;
            return this;
        }

        /**
         * The layout must provide every view ID that onCreateDialog looks up.
         */
        public Builder customDialogLayout(int dialogLayoutRes) {
            params.customDialogLayoutRes = dialogLayoutRes;
            return this;
        }

        /**
         * Kept outside Params because a View cannot be serialized; when set, it hides the message.
         */
        public Builder customView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder useSystemFont(boolean useSystemFont) {
            params.useSystemFont = useSystemFont;
            return this;
        }

        public Builder transparent(boolean isTransparent) {
            params.transparent = isTransparent;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            params.scrollable = scrollable;
            return this;
        }

        /**
         * Order matters: calling this after accessibilityMessage replaces the CUSTOM mode it set.
         */
        public Builder accessibilityMode(AccessibilityTalkBackMode talkBackMode) {
            params.accessibilityTalkBackMode = talkBackMode;
            return this;
        }

        /**
         * Switches to CUSTOM mode, so the spoken text becomes "Alert: " followed by this message.
         */
        public Builder accessibilityMessage(String message) {
            params.accessibilityMessage = message;
            params.accessibilityTalkBackMode = AccessibilityTalkBackMode.CUSTOM;
            return this;
        }

        public Builder accessibilityMessage(int messageRes) {
            params.accessibilityMessageRes = messageRes;
            params.accessibilityTalkBackMode = AccessibilityTalkBackMode.CUSTOM;
            return this;
        }

        /**
         * When true, the message is rendered as HTML and its first link gains a double-tap handler
         * for screen-reader users.
         */
        public Builder linkify(boolean shouldLinkify) {
            params.linkify = shouldLinkify;
            return this;
        }

        public DialogListener getListener() {
            return dialogListener;
        }

        public Builder listener(DialogListener dialogListener) {
            this.dialogListener = dialogListener;
            return this;
        }

        /**
         * The custom view and listener are set after newInstance, directly on the fragment,
         * because the argument bundle holds only Params.
         */
        public Dialog build() {
            Dialog dialog = Dialog.newInstance(this);
            if (customView != null) {
                dialog.setCustomView(customView);
            }
            dialog.setListener(dialogListener);
            return dialog;
        }
    }


    /**
     * Every field is a primitive, a String or an enum, so the object can be stored in a Bundle
     * through putSerializable.
     */
    private static class Params implements Serializable {

        private boolean cancellable;

        private boolean showTitle;

        private String positiveButtonText;

        private String negativeButtonText;

        private ButtonOrientation orientation;

        private boolean useSystemFont;

        public boolean transparent;

        private boolean scrollable;

        private int titleRes;

        private int messageRes;

        private int positiveButtonRes;

        private int negativeButtonRes;

        private int customButtonLayoutRes;

        private int customDialogLayoutRes;

        private String titleText;

        private String messageText;

        private String messageAccessibilityText;

        public String accessibilityMessage;

        public boolean linkify;

        public int accessibilityMessageRes;

        private Type dialogType;

        public AccessibilityTalkBackMode accessibilityTalkBackMode;
    }

    /**
     * Runs only when accessibility and touch exploration are both on. It reads the first URLSpan
     * in the message, which must be Spannable, and opens that URL with ACTION_VIEW on a double
     * tap; any later links get no handler.
     */
    private void addMessageAccessibilityDoubleTap(Context context, TextView textView) {

        AccessibilityManager accesMan = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = accesMan.isEnabled();
        boolean isExploreByTouchEnabled = accesMan.isTouchExplorationEnabled();
        if (isAccessibilityEnabled && isExploreByTouchEnabled) {
            Spannable buffer = (Spannable) textView.getText();
            URLSpan[] spans = buffer.getSpans(0, buffer.length(), URLSpan.class);
            if (spans == null || spans.length == 0) {
                return;
            }
            final String url = spans[0].getURL();

            final GestureDetectorCompat mDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener());

            mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(url));
                    // Uses the fragment's startActivity, so the view intent is launched from this
                    // fragment.
                    startActivity(webIntent);
                    return true;

                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {

                    return false;
                }
            });

            textView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    mDetector.onTouchEvent(event);
                    // Returning false leaves the event unconsumed, so the TextView's own touch
                    // handling still runs after the gesture detector has seen it.
                    return false;
                }
            });
        }
    }
}
