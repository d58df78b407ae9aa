/*
 * An alert popup that starts hidden and is built through getAlert, which inflates the alert layout
 * into this LinearLayout, looks up its child views and fills in the title, severity icon, message
 * and custom content. An optional response configuration sets labels on up to three buttons. All
 * of them share one click handler, which reports the choice to an AlertListener and then hides the
 * alert. show makes the view visible, runs an optional animation, notifies the accessibility
 * listener and moves focus to the first visible element 500 ms later. hide runs an optional
 * animation before dismiss, which hides the view, asks the hosting BaseActivity to clear its popup
 * content and notifies both listeners.
 */
package com.dorrifen.banking.android.commons.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.base.BaseActivity;
import com.dorrifen.banking.android.commons.event.AnimationListener;

public class AlertView extends LinearLayout implements UserInteractionAwareView {

    public static final char AV = 0x80;
    public static final char FUM = 0xA9;

    /**
     * Hosting activity, set in init; dismiss calls its clearPopupContent.
     */
    private BaseActivity base;

    // System level configuration
    private String strTitle;
    private String strMessage;
    private View customContent;
    /**
     * Severity last passed to setTitle; null or NONE means the icon is hidden.
     */
    private com.dorrifen.banking.android.commons.util.Error.LEVEL severity;

    // Configurable Response button handling
    private AlertResponseConfiguration responseConfiguration;

    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtMessage;

    private Button btnPositive;
    private Button btnNegative;
    private Button btnNeutral;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Optional listener; when it is null, show and dismiss skip the accessibility notifications.
     */
    private AlertAccessibilityBlockerListener accessibilityBlockerListener;


    public AlertView(BaseActivity context) {
        super(context);
        init(context);
    }

    public AlertView(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so every alert starts GONE and appears only when show is called.
     */
    private void init(BaseActivity context) {
        setVisibility(View.GONE);
        base = context;
    }

    /**
     * Views must be looked up after the layout is inflated, and setTitle/setMessage rely on those
     * fields, so this order has to stay.
     */
    public static AlertView getAlert(BaseActivity context, AttributeSet attrs, String title, String message,
                                     View customContent, com.dorrifen.banking.android.commons.util.Error.LEVEL severity,
                                     Animation showAnimation, Animation hideAnimation) {


        // The constructor that takes attributes is used only when attributes are supplied; either
        // way init hides the view and stores the activity.
        AlertView av = null;
        if (attrs == null) {
            av = new AlertView(context);
        } else {
            av = new AlertView(context, attrs);
        }
        av.showAnimation = showAnimation;
        av.hideAnimation = hideAnimation;

        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // a child of this alert and the findViewById calls below can reach its views.
        av.addView(BaseActivity.getInflater().inflate(R.layout.alert_view, av, false));

        av.btnPositive = (Button) av.findViewById(R.id.positive_response);
        av.btnNegative = (Button) av.findViewById(R.id.negative_response);
        av.btnNeutral = (Button) av.findViewById(R.id.neutral_response);

        av.txtTitle = (TextView) av.findViewById(R.id.title);
        av.txtMessage = (TextView) av.findViewById(R.id.message);

        av.imgIcon = (ImageView) av.findViewById(R.id.alert_icon);
        // Only the content description is set here; setTitle below decides whether the icon is
        // actually shown.
        if (severity != null) {
            av.imgIcon.setContentDescription(severity.description);
        }

        av.setTitle(title, severity);
        av.setMessage(message);

        // The custom content gets full width and a fixed height of 80 pixels; if customContent is
        // null, its container is hidden instead.
        av.setCustomContent(customContent, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 80));

        return av;
    }


    /**
     * Only positive resource ids show the icon, so setIcon(0) hides it.
     */
    public void setIcon(int iconResource) {
        if (iconResource > 0) {
            imgIcon.setImageResource(iconResource);
            imgIcon.setVisibility(VISIBLE);
        } else {
            imgIcon.setVisibility(GONE);
        }
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            imgIcon.setImageDrawable(drawable);
            imgIcon.setVisibility(VISIBLE);
        } else {
            imgIcon.setVisibility(GONE);
        }
    }

    /**
     * A null title hides the title layer and divider without setting any text, but the severity
     * branch below still runs, so the icon is still updated.
     */
    public void setTitle(String title, com.dorrifen.banking.android.commons.util.Error.LEVEL severityLevel) {
        strTitle = title;
        if (strTitle != null) {
            txtTitle.setText(strTitle);
        } else {
            findViewById(R.id.title_layer).setVisibility(View.GONE);
            findViewById(R.id.title_message_divider).setVisibility(View.GONE);
        }

        severity = severityLevel;
        // The severity's icon resource is shown only for a non-null severity other than NONE.
        if (severity != null && severity != com.dorrifen.banking.android.commons.util.Error.LEVEL.NONE) {
            ((ImageView) findViewById(R.id.alert_icon)).setImageResource(severity.icon);
            ((ImageView) findViewById(R.id.alert_icon)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.alert_icon)).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the severity overload, a null title here leaves the icon as it was.
     */
    public void setTitle(String title, int iconResource) {
        strTitle = title;
        if (strTitle != null) {
            txtTitle.setText(strTitle);
            setIcon(iconResource);
        } else {
            findViewById(R.id.title_layer).setVisibility(View.GONE);
            findViewById(R.id.title_message_divider).setVisibility(View.GONE);
        }
    }

    public void setTitle(String title, Drawable drawable) {
        strTitle = title;
        if (strTitle != null) {
            txtTitle.setText(strTitle);
            setIcon(drawable);
        } else {
            findViewById(R.id.title_layer).setVisibility(View.GONE);
            findViewById(R.id.title_message_divider).setVisibility(View.GONE);
        }
    }

    /**
     * A null message hides the message view; a non-null message only sets the text and does not
     * change visibility.
     */
    public void setMessage(String message) {
        strMessage = message;
        if (strMessage != null) {
            txtMessage.setText(strMessage);
        } else {
            txtMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Any earlier custom view is removed first, so the container holds at most one; the given
     * layout params are applied before the view is added.
     */
    public void setCustomContent(View customContent, RelativeLayout.LayoutParams layoutParams) {

        this.customContent = customContent;
        ViewGroup ccView = (ViewGroup) findViewById(R.id.custom_content);
        ccView.removeAllViews();
        if (this.customContent != null) {
            this.customContent.setLayoutParams(layoutParams);
            ccView.addView(this.customContent);
            ccView.setVisibility(View.VISIBLE);
        } else {
            ccView.setVisibility(View.GONE);
        }
    }

    public void setAlertAccessibilityBlockerListener(AlertAccessibilityBlockerListener listener) {
        accessibilityBlockerListener = listener;
    }

    /**
     * A null configuration leaves the buttons as inflated. Otherwise each button is either
     * labelled and wired up, or hidden.
     */
    public void setAlertResponseConfiguration(AlertResponseConfiguration arc) {
        responseConfiguration = arc;
        if (responseConfiguration != null) {

            int visibleButtons = 0;
            // One listener serves all three buttons and tells them apart by identity; hide runs
            // even when no AlertListener is set.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (responseConfiguration.listener != null) {
                        if (view == btnPositive) {
                            responseConfiguration.listener.alertConfirmed();
                        } else if (view == btnNegative) {
                            responseConfiguration.listener.alertRejected();
                        } else if (view == btnNeutral) {
                            responseConfiguration.listener.alertCancelled();
                        }
                    }

                    // Clear everything after triggering the callback
                    hide();

                }
            };

            // A null label hides its button; a labelled button keeps the visibility it had in the
            // layout.
            if (responseConfiguration.strPositiveLabel != null) {
                btnPositive.setText(responseConfiguration.strPositiveLabel);
                btnPositive.setOnClickListener(listener);
                visibleButtons++;
            } else {
                btnPositive.setVisibility(GONE);
            }

            if (responseConfiguration.strNegativeLabel != null) {
                btnNegative.setText(responseConfiguration.strNegativeLabel);
                btnNegative.setOnClickListener(listener);
                visibleButtons++;
            } else {
                btnNegative.setVisibility(GONE);
            }

            if (responseConfiguration.strNeutralLabel != null) {
                btnNeutral.setText(responseConfiguration.strNeutralLabel);
                btnNeutral.setOnClickListener(listener);
                visibleButtons++;
            } else {
                btnNeutral.setVisibility(GONE);
            }

            // The weight sum is the number of labelled buttons. For example, positive and negative
            // labels with a null neutral label give a weight sum of 2.
            if (visibleButtons > 0) {
                LinearLayout buttonsLayer = (LinearLayout) findViewById(R.id.buttons_layer);
                buttonsLayer.setVisibility(VISIBLE);
                buttonsLayer.setWeightSum(visibleButtons);
            } else {
                // Without any button the alert can only be closed by cancelling it
                responseConfiguration.cancellable = true;
            }
        }
    }

    /**
     * The view is made visible before the show animation starts, and the focus move is posted to
     * run 500 ms after show returns.
     */
    @Override
    public void show() {
        setVisibility(VISIBLE);
        if (showAnimation != null) {
            startAnimation(showAnimation);
        }
        if (accessibilityBlockerListener != null) {
            accessibilityBlockerListener.alertShown();
        }
        postDelayed(new Runnable() {
            public void run() {
                pullFocus();
            }
        }, 500);
    }

    @Override
    public void hide() {
        if (hideAnimation != null) {
            hideAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }
            });
            startAnimation(hideAnimation);
        } else {
            dismiss();
        }
    }

    /**
     * Runs after every button click through hide, so alertDismissed always follows alertConfirmed,
     * alertRejected or alertCancelled; the view is hidden and the popup content cleared before any
     * listener is notified.
     */
    private void dismiss() {
        setVisibility(GONE);
        base.clearPopupContent();
        if (responseConfiguration != null && responseConfiguration.listener != null) {
            responseConfiguration.listener.alertDismissed();
        }
        if (accessibilityBlockerListener != null) {
            accessibilityBlockerListener.alertDismissed();
        }
    }

    /**
     * Focus goes to the first visible element in reading order: the icon, then the title (both
     * only while the title layer is visible), then the message, the custom content, and the
     * positive, negative and neutral buttons.
     */
    private void pullFocus() {
        if (imgIcon.getVisibility() == VISIBLE && findViewById(R.id.title_layer).getVisibility() == VISIBLE) {
            imgIcon.requestFocus();
        } else if (txtTitle.getVisibility() == VISIBLE && findViewById(R.id.title_layer).getVisibility() == VISIBLE) {
            txtTitle.requestFocus();
        } else if (txtMessage.getVisibility() == VISIBLE) {
            txtMessage.requestFocus();
        } else if (customContent.getVisibility() == VISIBLE) {
            customContent.requestFocus();
        } else if (btnPositive.getVisibility() == VISIBLE) {
            btnPositive.requestFocus();
        } else if (btnNegative.getVisibility() == VISIBLE) {
            btnNegative.requestFocus();
        } else if (btnNeutral.getVisibility() == VISIBLE) {
            btnNeutral.requestFocus();
        }
    }

    public AlertResponseConfiguration getAlertResponseConfiguration() {
        return responseConfiguration;
    }

    /**
     * With no configuration the alert counts as cancellable; otherwise the configuration's flag
     * decides, and setAlertResponseConfiguration forces it to true when no button has a label.
     */
    @Override
    public boolean isCancellable() {
        return responseConfiguration == null || responseConfiguration.cancellable;
    }


    /**
     * Holds the button labels, where null means the button is hidden, together with the listener
     * and the cancellable flag; AlertView reads these fields directly.
     */
    public static final class AlertResponseConfiguration {
        private String strPositiveLabel;
        private String strNegativeLabel;
        private String strNeutralLabel;
        private AlertListener listener;
        private boolean cancellable;

        public AlertResponseConfiguration(String positiveLabel, String negativeLabel, String neutralLabel,
                                          AlertListener listener, boolean cancellable) {
            strPositiveLabel = positiveLabel;
            strNegativeLabel = negativeLabel;
            strNeutralLabel = neutralLabel;
            this.listener = listener;
            this.cancellable = cancellable;
        }

        public boolean isCancellable() {
            return cancellable;
        }

        public void setCancellable(boolean cancellable) {
            this.cancellable = cancellable;
        }
    }

    /**
     * No-op listener, so callers can override only the callbacks they need.
     */
    public static class DefaultAlertListener implements AlertListener {

        @Override
        public void alertCancelled() {
        }

        @Override
        public void alertConfirmed() {
        }

        @Override
        public void alertRejected() {
        }

        @Override
        public void alertDismissed() {
        }
    }

    /**
     * alertConfirmed, alertRejected and alertCancelled correspond to the positive, negative and
     * neutral buttons; alertDismissed comes on every dismiss.
     */
    public interface AlertListener {
        void alertCancelled();

        void alertConfirmed();

        void alertRejected();

        void alertDismissed();
    }

    /**
     * Told only that the alert was shown or dismissed, never which button was pressed.
     */
    public interface AlertAccessibilityBlockerListener {
        void alertShown();

        void alertDismissed();
    }

    /**
     * Posts to the activity's UI thread, so it can be called from any thread; the toast uses the
     * long duration.
     */
    public static void showToast(final Activity activity, final String toastMsg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG)
                    .show();
            }
        });
    }
}
