package com.dorrifen.banking.android.commons.base;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.event.AnimationListener;
import com.dorrifen.banking.android.commons.util.Error;
import com.dorrifen.banking.android.commons.util.FontUtil;
import com.dorrifen.banking.android.commons.view.AlertView;
import com.dorrifen.banking.android.commons.view.UserInteractionAwareView;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import java.util.Map;

/**
 * Wraps the subclass layout inside activity_base_view, with a popup overlay layer on top. A static
 * reference to the latest created or resumed activity serves static helpers.
 */
public abstract class BaseActivity extends FragmentActivity implements BaseActivityHelper.OmnitureConfigurable {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Set in onCreate and onResume and never cleared in this class, so it can refer to a paused or
	 * destroyed activity.
	 */
	protected static BaseActivity CURRENT_ACTIVITY;
	protected static LayoutInflater inflater;
	private static Resources RESOURCES;

    public static final char WV = 230;
    public static final char BD = 131;

	private LinearLayout mainUI;

	protected RelativeLayout activityContent;
	protected RelativeLayout layPopupContent;
	private RelativeLayout layPopupContentLayer;
	private View imgPopupContentShader;

    private TrackingProvider mTrackingProvider;

    protected abstract int getContentLayout();

    @Override
	public final void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		CURRENT_ACTIVITY = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_view);

		inflater = getLayoutInflater();

		// Captured from the first activity created and reused by getStringResource.
		if (RESOURCES == null)
			RESOURCES = getResources();

		initiateCommonControls();

        if (FontUtil.getDefaultFont() == null) {
            FontUtil.setDefaultFont(Typeface.createFromAsset(getAssets(), "Arial.ttf"), Typeface.createFromAsset(getAssets(), "ArialBold.ttf"));
        }
        FontUtil.updateFonts(findViewById(R.id.application));

		try {
			onViewCreate(savedInstance);
		} catch (Throwable e) {
			Log.warn(TAG, e);
		}

        mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);

        if (shouldTrack()) {
            BaseActivityHelper.trackPage(this);
        }
	}

    /**
     * Get value of tracking setting for this class.
     */
    protected boolean shouldTrack() {
        return true;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public final void onBackPressed() {
		try {
			if (layPopupContentLayer.getVisibility() == View.VISIBLE) {
				View popupContent = getPopupContent();
				if (popupContent instanceof UserInteractionAwareView) {
					UserInteractionAwareView iav = (UserInteractionAwareView) popupContent;
					if (iav.isCancellable()) {
						iav.hide();
					}
				} else {
					clearPopupContent();
				}
				return;
			} else if (onViewBackPressed()) {
				return;
			}
		} catch (Throwable e) {
			Log.warn(TAG, e);
		}
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-set on resume so returning to an earlier activity makes it current again.
		CURRENT_ACTIVITY = this;
        mTrackingProvider.startActivity();
	}

    @Override
    protected void onPause() {
        mTrackingProvider.stopActivity();
        super.onPause();
    }

	/**
	 * This method is called whenever back button is pressed. If you wish to
	 * override the button listener this is the right place to do it. This
	 * method is called in a try-catch block. Note: This method is called only
	 * when the popup content layer is not visible.
     *
     * @return True if button back press is handled. False otherwise.
	 */
	protected boolean onViewBackPressed() {
        return false;
	}

	/**
	 * Activity instances initialization method. This method is called from
	 * {@link #onCreate(Bundle)} after the content layout has been inflated.
	 */
	protected abstract void onViewCreate(Bundle savedInstance);

	/**
	 * @return Used components inflater.
	 */
	public static LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Popup content could be set or removed by invoking {@link #setPopupContent(View)} or
	 * {@link #clearPopupContent()} methods. When popup content is removed the popup content layer is not visible.
	 * Method {@link #setPopupContentVisibility(boolean)} can be used to manage popup content layer visibility.
	 */
	private void initiateCommonControls() {
		mainUI = (LinearLayout) findViewById(R.id.main_ui);
		activityContent = (RelativeLayout) mainUI.findViewById(R.id.activity_content);

		// Place the content view to the inner content layout
		activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));

		// Initialize/clear popup content layer
		layPopupContentLayer = (RelativeLayout) findViewById(R.id.popup_content_layer);
		imgPopupContentShader = layPopupContentLayer.findViewById(R.id.popup_content_shader);
		layPopupContent = (RelativeLayout) layPopupContentLayer.findViewById(R.id.popup_content);

		/*
		 * Tapping the popup content layer hides cancellable
		 * UserInteractionAwareView popups. The click listener on the whole
		 * layer also prevents tap-through to the views underneath.
		 */
		layPopupContentLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = BaseActivity.getCurrentActivity().getPopupContent();
				if (null != view && view instanceof UserInteractionAwareView) {
					UserInteractionAwareView uiav = (UserInteractionAwareView) view;
					if (uiav.isCancellable()) {
						uiav.hide();
					}
				}
			}
		});
	}

	/**
	 * Showing makes the layer visible before the fade-in. Hiding sets it GONE only when the
	 * fade-out ends, so the layer keeps intercepting taps during the fade. Only the shader view is
	 * animated.
	 */
	public final void setPopupContentVisibility(boolean visibility) {
		Animation animation;
		if (visibility) {
			layPopupContentLayer.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		} else {
			animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					layPopupContentLayer.setVisibility(View.GONE);
				}
			});
		}
		imgPopupContentShader.startAnimation(animation);
	}

	/**
	 * Clear and hide the popup content
	 */
	public final void clearPopupContent() {
		setPopupContentVisibility(false);
		// Popup views are removed at once; only the shade fades out.
		layPopupContent.removeAllViews();
	}

	/**
	 * Displays the content view inside the popup container.
	 * 
	 * @param popupView
	 *            {@link View} to be added as popup content. Ignored if null.
	 */
	public final void setPopupContent(View popupView) {
		if (popupView != null) {
			// Popup width is full and height wraps. Only one popup exists at a time, because the
			// previous one is removed and getPopupContent reads child 0.
			popupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			layPopupContent.removeAllViews();
			layPopupContent.addView(popupView);
			setPopupContentVisibility(true);
		}
	}

	/**
	 * Returns the current popup content view.
	 * 
	 * @return the currently shown popoup content or null if none is shown
	 */
	public final View getPopupContent() {
		return layPopupContent.getChildCount() > 0 ? layPopupContent.getChildAt(0) : null;
	}

	/**
	 * Displays a new {@link AlertView} popup inside the popup content.
	 * 
	 * @param title
	 * @param message
	 * @param customView 
	 * @param level
	 * @param userInteractionConfiguration
	 * @param showAnimation
	 * @param hideAnimation
	 */
	public final AlertView alert(String title, String message, View customView, Error.LEVEL level,
			AlertView.AlertResponseConfiguration userInteractionConfiguration,
			Animation showAnimation, Animation hideAnimation) {
		AlertView alert = AlertView.getAlert(this, null, title, message, customView, level, showAnimation, hideAnimation);

		// Fonts are applied before the alert is attached and shown.
		FontUtil.updateFonts(alert);

		alert.setAlertResponseConfiguration(userInteractionConfiguration);

		alert.setAlertAccessibilityBlockerListener(new AlertView.AlertAccessibilityBlockerListener() {
			@Override
			public void alertShown() {
				mainUI.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			}
			@Override
			public void alertDismissed() {}
		});

		setPopupContent(alert);

		alert.show();
		return alert;
	}

	/**
	 * Displays a new {@link AlertView} popup inside the popup content.
	 * 
	 * @param title
	 * @param message
	 * @param level
	 * @param userInteractionConfiguration
	 * @param showAnimation
	 * @param hideAnimation
	 */
	public final AlertView alert(String title, String message, Error.LEVEL level,
			AlertView.AlertResponseConfiguration userInteractionConfiguration,
			Animation showAnimation, Animation hideAnimation) {
		
		return alert(title, message, null, level, userInteractionConfiguration, showAnimation, hideAnimation);
		
	}

	/**
	 * Displays a new {@link AlertView} popup inside the popup container.
	 * 
	 * @param title
	 * @param message
	 * @param level
	 * @param userInteractionConfiguration
	 * @return the alert view
	 */
	public final AlertView alert(String title, String message, Error.LEVEL level,
			AlertView.AlertResponseConfiguration userInteractionConfiguration) {
		return alert(title, message, level, userInteractionConfiguration, null, null);
	}

	/**
	 * Opens a simple info alert with the given message
	 */
	public final AlertView alert(String message) {
		return alert(null, message, Error.LEVEL.INFO, null, null, null);
	}

	/**
	 * Disable/enable user interaction. Progress circle is displayed with shade
	 * over the end view
	 * 
	 * @param state
	 */
	public static void enableWait(final boolean state) {
		// No-op before any BaseActivity is created. enableWait(false) clears whatever popup is
		// shown, alerts included.
		if (CURRENT_ACTIVITY != null) {
			CURRENT_ACTIVITY.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (state) {
						ProgressBar progress = new ProgressBar(CURRENT_ACTIVITY);
						CURRENT_ACTIVITY.setPopupContent(progress);
						// Replaces the full-width params set by setPopupContent, so the spinner
						// takes only its own size.
						progress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					} else {
						CURRENT_ACTIVITY.clearPopupContent();
					}
				}
			});
		}
	}

	/**
	 * Returns the currently visible activity
	 * 
	 * @return the current activity, or null if none has been created
	 */
	public static BaseActivity getCurrentActivity() {
		return CURRENT_ACTIVITY;
	}

	/**
	 * Returns a localized string from resources
	 * 
	 * @param id
	 * @return the string if resources are available
	 */
	public static String getStringResource(int id) {
		// Null before the first BaseActivity onCreate.
		return RESOURCES != null ? RESOURCES.getString(id) : null;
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
}
