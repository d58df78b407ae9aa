/*
 * Builds a modal popup over the current activity. getAlert inflates the alert layout into a new
 * view, caches its child widgets, then fills in the title, severity icon, message and custom
 * content, so every setter needs getAlert to have run first. setAlertResponseConfiguration shows
 * one button for each non-null label and sends clicks to a shared listener. show makes the view
 * visible, plays the optional animation, tells the accessibility blocker, and 500 ms later moves
 * focus and announces the dialog; hide plays the optional hide animation and then dismiss hides
 * the view, clears the activity's popup content and notifies both listeners.
 */
package org.telratro.ng.recipe.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.AnimationListener;
import org.telratro.ng.recipe.util.Error;

/**
 * The AlertView represents the UI representation of an Alert that is popped up over the 
 * main UI of the system to acquire user intervention. In essence it's a simple dismissable 
 * dialog box equivalent. 
 * 
 * The alert can be shown with a severity, a title, message text and custom content. 
 * 
 * It can be configured with up to three response buttons (positive, negative and neutral). 
 * If no button is configured, the alert is made cancellable.
 * 
 */
public class AlertView extends LinearLayout implements UserInteractionAwareView {
	//======================================================================
	// APPLICATION VARIABLES
	//======================================================================
	private String						strTitle;
	/**
	 * Severity last given to setTitle(String, LEVEL); the spoken announcement leaves the level
	 * name out when it is NONE.
	 */
	private Error.LEVEL					severity;
	private String						strMessage;
	private	Button						btnPositive;
	private	Button						btnNegative;
	private	Button						btnNeutral;
	private	TextView					txtTitle;
	private	TextView					txtMessage;
	private View						customContent;
	private	ImageView					imgIcon;
	private	Animation					showAnimation;
	private	Animation					hideAnimation;
	/**
	 * Stays null until a configuration is set, and isCancellable returns true while it is null.
	 */
	private AlertResponseConfiguration	responseConfiguration;
	/**
	 * Told when the alert is shown and again when it is dismissed.
	 */
	private AlertAccessibilityBlockerListener	accessibilityBlockerListener;
	/**
	 * Owning activity, whose popup content dismiss clears.
	 */
	private ActivityBase				base;
	/**
	 * Width and height start at -1 and are only stored and returned by their accessors here.
	 */
	private  int		width = -1;
	private  int height = -1;
	

	//======================================================================
	// CONSTRUCTION/DESTRUCTION TO META
	//======================================================================
	/* (non-Javadoc)
	 * @see android.view.View#View(android.content.Context)
	 */
	
	public AlertView(ActivityBase context) {
		super(context);
		
		// Keeps the alert GONE until show is called.
		init(context);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
	 */
	public AlertView(ActivityBase context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	/**
	 * Hides the view and keeps the owning activity. Called from inside all constructors.
	 */
	private void init (ActivityBase context) {		
		setVisibility(View.GONE);
		this.base = context;
	}
	
	/**
	 * When the attribute set is null the one-argument constructor is used. The inflated layout is
	 * created with attachToRoot false and then added by hand, and the widget lookups must come
	 * before the setters, which write to those cached widgets. Custom content gets a fill-parent
	 * width and a height of 80 pixels.
	 */
	public static AlertView getAlert (ActivityBase context,AttributeSet as, String strTitle, String strMessage, 
			View customContent, Error.LEVEL severity, Animation showAnimation, Animation hideAnimation) {
		AlertView				retVal;
		
		if(as==null){
			retVal = new AlertView (context);
		}
		else{
			retVal = new AlertView (context,as);
		}

		retVal.showAnimation = showAnimation;
		retVal.hideAnimation = hideAnimation;
		retVal.addView (ActivityBase.getInflater ().inflate (R.layout.alert_view, retVal, false));
		
		retVal.btnPositive = (Button)retVal.findViewById (R.id.positive_response);
		retVal.btnNegative = (Button)retVal.findViewById (R.id.negative_response);
		retVal.btnNeutral = (Button)retVal.findViewById (R.id.neutral_response);
		retVal.txtTitle = (TextView)retVal.findViewById (R.id.title);
		retVal.txtMessage = (TextView)retVal.findViewById (R.id.message);
		retVal.imgIcon = (ImageView)retVal.findViewById (R.id.alert_icon);
		// The content description is set only for a non-null severity; setTitle below may still
		// hide the icon.
		if (severity != null) {
			retVal.imgIcon.setContentDescription(severity.description);
		}
		retVal.setTitle (strTitle, severity);
		retVal.setMessage (strMessage);
		retVal.setCustomContent (customContent,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,80));
		
		return (retVal);
	}
	
	/**
	 * With isColour true the int is used as a colour value, otherwise as a drawable resource id;
	 * either way it goes to the alert_container view.
	 */
	public void setAlertBackground(int resourceIdOrColour, boolean isColour){
		if(isColour){
			findViewById (R.id.alert_container).setBackgroundColor(resourceIdOrColour);
		}
		else
			findViewById (R.id.alert_container).setBackgroundResource(resourceIdOrColour);
	}
	
	public void setAlertBackground(Drawable drawable){
		findViewById (R.id.alert_container).setBackgroundDrawable(drawable);
	}
	
	/**
	 * A resource id above zero shows the icon, while zero or a negative id hides it.
	 */
	public AlertView setIcon (int iconResource)
	{
		if (iconResource > 0) {
			imgIcon.setImageResource (iconResource);
			imgIcon.setVisibility (View.VISIBLE);
			
		} else {
			imgIcon.setVisibility (View.GONE);
		}
		return (this);
	}
	
	public AlertView setIcon (Drawable d)
	{
		if (d != null) {
			imgIcon.setImageDrawable (d);
			imgIcon.setVisibility (View.VISIBLE);
			
		} else {
			imgIcon.setVisibility (View.GONE);
		}
		return (this);
	}
	
	/**
	 * A null title hides the whole title layer and its divider; a later call with a non-null title
	 * sets the text but does not make them visible again. The icon shows severity.icon unless the
	 * severity is null or NONE, in which case it is hidden.
	 */
	public AlertView setTitle (String strTitle, Error.LEVEL severity) 
	{
		this.strTitle = strTitle;
		if (this.strTitle != null) {
			txtTitle.setText (this.strTitle);
			
		} else {
			findViewById (R.id.title_layer).setVisibility (View.GONE);
			findViewById (R.id.title_message_divider).setVisibility (View.GONE);
		}
		
		this.severity = severity;
		if (this.severity != null && this.severity != Error.LEVEL.NONE) {
			((ImageView)findViewById (R.id.alert_icon)).setImageResource (severity.icon);
			((ImageView)findViewById (R.id.alert_icon)).setVisibility (View.VISIBLE);
		
		} else {
			((ImageView)findViewById (R.id.alert_icon)).setVisibility (View.GONE);
		}
		return (this);
	}
	
	/**
	 * The icon is only changed when the title is non-null; a null title leaves the icon as it was
	 * and hides the title layer.
	 */
	public AlertView setTitle (String strTitle, int iconResource) {
		this.strTitle = strTitle;
		if (this.strTitle != null) {
			this.txtTitle.setText (this.strTitle);
			setIcon (iconResource);
		
		} else {
			findViewById (R.id.title_layer).setVisibility (View.GONE);
			findViewById (R.id.title_message_divider).setVisibility (View.GONE);
		}
		return (this);
	}
	
	public AlertView setTitle (String strTitle, Drawable d) 
	{
		this.strTitle = strTitle;
		if (this.strTitle != null) {
			this.txtTitle.setText (this.strTitle);
			setIcon (d);
		
		} else {
			findViewById (R.id.title_layer).setVisibility (View.GONE);
			findViewById (R.id.title_message_divider).setVisibility (View.GONE);
		}
		return (this);
	}
	
	public AlertView setTitleTextColor (int colour, boolean colourIsResource) 
	{
		if (colourIsResource) {
			this.txtTitle.setTextColor (getResources ().getColor (colour));
		
		} else {
			this.txtTitle.setTextColor (colour);
		}
		return (this);
	}
	
	/**
	 * Applies a shadow with radius 2 and a one-pixel offset right and down; with colourIsResource
	 * the int is looked up as a colour resource first.
	 */
	public AlertView setTitleTextShadowColor (int colour, boolean colourIsResource) 
	{
		if (colourIsResource) {
			this.txtTitle.setShadowLayer (2f, 1, 1, getResources ().getColor (colour));
		
		} else {
			this.txtTitle.setShadowLayer (2f, 1, 1, colour);
		}
		return (this);
	}
	
	/**
	 * A null message hides the message view, and a later non-null message sets the text without
	 * showing it again.
	 */
	public AlertView setMessage (String strMessage) 
	{
		this.strMessage = strMessage;
		if (this.strMessage != null) {
			this.txtMessage.setText (this.strMessage);
			
		} else {
			this.txtMessage.setVisibility (View.GONE);
		}
		return (this);
	}
	
	public AlertView setMessageTextColor (int colour, boolean colourIsResource) 
	{
		if (colourIsResource) {
			this.txtMessage.setTextColor (getResources ().getColor (colour));
		
		} else {
			this.txtMessage.setTextColor (colour);
		}
		return (this);
	}
	
	public AlertView setMessageTextShadowColor (int colour, boolean colourIsResource) 
	{
		if (colourIsResource) {
			this.txtMessage.setShadowLayer (2f, 1, 1, getResources ().getColor (colour));
		
		} else {
			this.txtMessage.setShadowLayer (2f, 1, 1, colour);
		}
		return (this);
	}

	/**
	 * Colours any text view in the alert by id; a missing id or a view that is not a TextView
	 * throws, which is logged and ignored, and the chain still continues.
	 */
	public AlertView setTextColor (int textId, int colour, boolean colourIsResource) 
	{
		try {
			if (colourIsResource) {
				((TextView)findViewById (textId)).setTextColor (getResources ().getColor (colour));
			
			} else {
				((TextView)findViewById (textId)).setTextColor (colour);
			}
			
		} catch (Throwable t) {
			Environment.logError (t);
		}
		return (this);
	}

	/**
	 * Each call first clears the container, so at most one custom view is held. When the content
	 * is non-null the layout params must be non-null as well; CENTER_IN_PARENT is added to the
	 * caller's own params object before it is applied.
	 */
	public AlertView setCustomContent (View customContent,RelativeLayout.LayoutParams lp) 
	{
		this.customContent = customContent;
		
		ViewGroup ccView = ((ViewGroup)findViewById (R.id.custom_content));
		ccView.removeAllViews ();
		if (this.customContent != null) {
			ccView.addView (this.customContent);
			ccView.setVisibility (View.VISIBLE);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.customContent.setLayoutParams(lp);
			
		} else {
			ccView.setVisibility (View.GONE);
		}
		return (this);
	}
	
	public AlertView setAlertAccessibilityBlockerListener (AlertAccessibilityBlockerListener listener) 
	{
		accessibilityBlockerListener = listener;
		return (this);
	}
	
	/**
	 * A null configuration leaves the buttons untouched. Otherwise each button with a non-null
	 * label is shown with the shared listener, and each null label hides its button.
	 */
	public AlertView setAlertResponseConfiguration (AlertResponseConfiguration alrc) 
	{
		this.responseConfiguration = alrc;
		
		if (this.responseConfiguration != null) {
			int visibleButtons = 0;
			
			// One listener serves all three buttons and tells them apart by identity.
			OnClickListener listener = new OnClickListener ()
				{
					@Override
					public void onClick (View view) 
					{
						// When no AlertListener is set, a click still hides the alert.
						if (responseConfiguration.listener != null) {
							if (view == btnPositive) {
								responseConfiguration.listener.alertConfirmed ();
							
							} else if (view == btnNegative) {
								responseConfiguration.listener.alertRejected ();
							
							} else if (view == btnNeutral) {
								responseConfiguration.listener.alertCancelled ();
							}
						}

						// The callback runs before hiding starts, so alertDismissed always comes
						// after the confirmed, rejected or cancelled callback.
						hide ();
					}
				};
			
			// Check the buttons that have configured information and present them.
			if (responseConfiguration.strPositiveLabel != null) {
				this.btnPositive.setText (responseConfiguration.strPositiveLabel);
				this.btnPositive.setOnClickListener (listener);
				visibleButtons ++;

			} else {
				this.btnPositive.setVisibility (View.GONE);
			}
			if (responseConfiguration.strNegativeLabel != null) {
				this.btnNegative.setText (responseConfiguration.strNegativeLabel);
				this.btnNegative.setOnClickListener (listener);
				visibleButtons ++;
			
			} else {
				this.btnNegative.setVisibility (View.GONE);
			}
			if (responseConfiguration.strNeutralLabel != null) {
				this.btnNeutral.setText (responseConfiguration.strNeutralLabel);
				this.btnNeutral.setOnClickListener (listener);
				visibleButtons ++;
			
			} else {
				this.btnNeutral.setVisibility (View.GONE);
			}
			
			// The weight sum equals the count of visible buttons; for example, positive and
			// negative labels with a null neutral label give a sum of 2.
			if (visibleButtons > 0) {
				LinearLayout buttonsLayer = (LinearLayout)findViewById (R.id.buttons_layer);
				buttonsLayer.setVisibility (View.VISIBLE);
				buttonsLayer.setWeightSum (visibleButtons);
				
			} else {
				// With no labels there is no button to close the alert, so the caller's
				// configuration object is changed to cancellable.
				responseConfiguration.cancellable = true;
			}
		}
		
		return (this);
	}
	
	//======================================================================
	// IMPLEMENTATION
	//======================================================================

	public static Animation getBounceInAnimation  ()
	{
		// Loads from the current activity rather than a view's context, which is why both loaders
		// can be static.
		return (AnimationUtils.loadAnimation (ActivityBase.getCurrentActivity (), R.anim.popup_bounce_in));
	}
	
	public static Animation getBounceOutAnimation  ()
	{
		return (AnimationUtils.loadAnimation (ActivityBase.getCurrentActivity (), R.anim.popup_bounce_out));
	}
	
	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.view.UserInteractionAwareView#show ()
	 */
	@Override
	public void show  () 
	{

		// The view is made visible before the animation starts, so the animation plays on a shown
		// view.
		setVisibility (View.VISIBLE);
		if (showAnimation != null) {
			startAnimation (showAnimation);
		}

		if (accessibilityBlockerListener != null) {
			accessibilityBlockerListener.alertShown ();
		}
		

		// Both runnables are posted with the same 500 ms delay, so focus is requested before the
		// announcement is made.
		postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				pullFocus();
			}  


		}, 500);

		postDelayed(new Runnable()
		{	@Override
		public void run()
		{
			announceAlertForAccessibility();
		}
		}, 500);
	}
	
	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.view.UserInteractionAwareView#hide ()
	 */
	@Override
	public void hide  () 
	{
		// The listener is set on the shared hide animation object, replacing any earlier one, and
		// dismiss runs only when that animation ends; without a hide animation, dismiss runs at
		// once.
		if (hideAnimation != null) {
			hideAnimation.setAnimationListener (new AnimationListener ()
				{
					@Override
					public void onAnimationEnd (Animation animation) {
						dismiss ();
					}
				});
			
			startAnimation (hideAnimation);
		
		} else {
			dismiss ();
		}
	}
	
	//======================================================================
	// INTERNAL IMPLEMENTATION
	//======================================================================
	private void announceAlertForAccessibility () 
	{
		// Runs only when accessibility is enabled and the API level is above 15. The text is
		// "Dialog box. ", plus the severity name and ". " unless the level is NONE. It is spoken
		// through the first visible view among title, message and custom content, and any
		// exception ends the method silently.
		try {
			AccessibilityManager am = (AccessibilityManager)getContext ().getSystemService (Context.ACCESSIBILITY_SERVICE);
			
			if (am.isEnabled ()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					StringBuffer focusTargetText;
					
					focusTargetText = new StringBuffer ();
					focusTargetText.append ("Dialog box. ");
					if (severity != Error.LEVEL.NONE) {
						focusTargetText.append (severity.name ()).append (". ");
					}
					View firstFocusableView = null;
					// Focus the first visible text and announce the dialog through it
					if (txtTitle.getVisibility () == View.VISIBLE) {
						txtTitle.sendAccessibilityEvent (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
						firstFocusableView = txtTitle;
						
					} else if (txtMessage.getVisibility () == View.VISIBLE) {
						txtMessage.sendAccessibilityEvent (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
						firstFocusableView = txtMessage;
					
					} else if (customContent.getVisibility () == View.VISIBLE) {
						customContent.sendAccessibilityEvent (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
						firstFocusableView = customContent;
					}
					
					if (firstFocusableView != null) {
						// getMethod finds the public announceForAccessibility inherited from View,
						// so the call works on any of the three views.
						Method m = firstFocusableView.getClass ().getMethod ("announceForAccessibility", CharSequence.class);
						m.invoke (firstFocusableView, focusTargetText.toString ());
					}
				}
			}
						
		} catch (Throwable t) {/* Failures are ignored */}
	}
	
	/**
	 * The view is hidden and the activity's popup content cleared before either listener is told
	 * of the dismissal.
	 */
	private void dismiss () 
	{
		 	setVisibility (View.GONE);
			base.clearPopupContent();

		if (responseConfiguration != null && responseConfiguration.listener != null) {
			responseConfiguration.listener.alertDismissed ();
		}

		if (accessibilityBlockerListener != null) {
			accessibilityBlockerListener.alertDismissed ();
		}
	}
	
	private void pullFocus ()
	{
		
		// Only the first visible view in this order gets focus: the icon, then the title (both
		// only while the title layer is visible), then the message, the custom content, and the
		// positive, negative and neutral buttons.
		if(imgIcon.getVisibility()==View.VISIBLE && findViewById(R.id.title_layer).getVisibility()==View.VISIBLE)
        	imgIcon.requestFocus();
        else if(txtTitle.getVisibility()==View.VISIBLE && findViewById(R.id.title_layer).getVisibility()==View.VISIBLE)
        	txtTitle.requestFocus();
        else if(txtMessage.getVisibility()==View.VISIBLE)
        	txtMessage.requestFocus();
        else if(customContent.getVisibility()==View.VISIBLE)
        	customContent.requestFocus();
        else if(btnPositive.getVisibility()==View.VISIBLE)
        	btnPositive.requestFocus();
        else if(btnNegative.getVisibility()==View.VISIBLE)
        	btnNegative.requestFocus();
        else if(btnNeutral.getVisibility()==View.VISIBLE)
        	btnNeutral.requestFocus();
        
	}
	
	//======================================================================
	// SUPPORT
	//======================================================================
	public static final class AlertResponseConfiguration {
		/**
		 * Forced to true by setAlertResponseConfiguration when all three labels are null.
		 */
		private boolean						cancellable;
		private String						strPositiveLabel;
		private String						strNegativeLabel;
		private String						strNeutralLabel;
		private AlertListener				listener;

		public AlertResponseConfiguration (String strPositiveLabel,
				String strNegativeLabel, String strNeutralLabel, AlertListener listener, boolean cancellable) 
		{
			this.strPositiveLabel	= strPositiveLabel;
			this.strNegativeLabel	= strNegativeLabel;
			this.strNeutralLabel	= strNeutralLabel;
			this.listener			= listener;
			this.cancellable		= cancellable;
		}
		
		/**
		 * @return the cancellable
		 */
		public boolean isCancellable () {
			return cancellable;
		}

		/**
		 * @param cancellable the cancellable to set
		 */
		public void setCancellable (boolean cancellable) {
			this.cancellable = cancellable;
		}
	}
	
	/**
	 * Confirmed, rejected and cancelled match the positive, negative and neutral buttons;
	 * dismissed follows every hide, whether a button or other code started it.
	 */
	public static interface AlertListener {
		public void alertConfirmed  ();
		public void alertRejected  ();
		public void alertCancelled  ();
		public void alertDismissed  ();
	}
	
	/**
	 * Empty implementations, so a subclass overrides only the callbacks it needs.
	 */
	public static class DefaultAlertListener implements AlertListener {

		@Override
		public void alertCancelled () {}

		@Override
		public void alertConfirmed () {}

		@Override
		public void alertRejected () {}

		@Override
		public void alertDismissed () {}
	}
	
	public interface AlertAccessibilityBlockerListener 
	{
		/**
		 * Indicates that the alert has been shown.
		 */
		public void alertShown ();
		
		/**
		 * Indicates that the alert has been dismissed.
		 */
		public void alertDismissed ();
	}
	
	public AlertResponseConfiguration getAlertResponseConfiguration ()
	{
		return (responseConfiguration);
	}
	@Override
	public boolean isUIModal(){
		return true;
	}

	@Override
	public boolean isDimmable(){
		return true;
	}

	@Override
	public boolean isCancellable ()
	{
		// Cancellable when no configuration was set or when the configuration allows it.
		return (responseConfiguration == null || responseConfiguration.cancellable);
	}

	
	public int getAlertViewWidth() {
		return width;
	}

	public void setAlertViewWidth(int width) {
		this.width = width;
	}

	public int getAlertViewHeight() {
		return height;
	}

	public void setAlertViewHeight(int height) {
		this.height = height;
	}
}
