package org.telratro.ng.recipe.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.HttpBase.HttpResponseListener;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport;
import org.telratro.ng.recipe.base.HttpBase.QueryUserAbortedException;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.AnimationListener;
import org.telratro.ng.recipe.manager.ActivityTransitionManager;
import org.telratro.ng.recipe.manager.AppNavigationMenuManager;
import org.telratro.ng.recipe.manager.TitleBarManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.util.Error.LEVEL;
import org.telratro.ng.recipe.util.FontUtil;
import org.telratro.ng.recipe.util.ImageLoader;
import org.telratro.ng.recipe.util.ResourceCache;
import org.telratro.ng.recipe.util.SecureCrypto;
import org.telratro.ng.recipe.util.SimpleCrypto;
import org.telratro.ng.recipe.view.AlertView;
import org.telratro.ng.recipe.view.AlertView.AlertAccessibilityBlockerListener;
import org.telratro.ng.recipe.view.AlertView.AlertResponseConfiguration;
import org.telratro.ng.recipe.view.AlertView.DefaultAlertListener;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * This class is the base class for all framework activities.
 * It creates the UI hierarchy for the framework activities and provide access to the top-level containers inside that
 * hierarchy. It also provide access to the activity cache and the secure preferences to all framework activities as well
 * as many other utility methods.
 */
@SuppressLint("DefaultLocale")
public abstract class ActivityBase extends FragmentActivity
{
	//Constants
	public final String LOG_TAG = getClass().getSimpleName();
	
	@Deprecated
	public final static String CLEAR_TOP = "?AppInternalLinkage_ActivityStartFlag=67108864";
	public static String USER_PREFERENCES = "";
	public static String DEFAULT_PREFERENCES = "";
	
	private static final String ERR_ACTIVITY_RESULT_NOT_HANDLED = "Activity result {2} for request code {1} is not handled.";
    
    //Caches
    protected ResourceCache cache;
    protected ImageLoader imageLoader;
	
    //Authentication
    private final static char[] userPassword = { };
    private final static char[] defaultPassword = { };
	
	//References
	protected static ActivityBase CURRENT_ACTIVITY = null;
	protected static LayoutInflater inflater;
	private static Resources RESOURCES;
	private static DisplayMetrics DISPLAY_METRICS;
	private static String USER_AGENT = null;
	
	protected static boolean exitApp = false;
	
	//Main containers
	private LinearLayout mainUI;
	protected RelativeLayout activityContent;
	protected TitleBarManager titleBarManager;
	protected AppNavigationMenuManager navigationMenuManager;
	private View navigationMenuPadder;
	private View imgPopupContentShader;
	protected RelativeLayout layPopupContent;
	private RelativeLayout layPopupContentLayer;
	private ImageView mainContentSnapshot;
    
	//Preferences
	private SharedPreferences userSharedPreferences;
	private Editor userEditor;
	private SharedPreferences defaultSharedPreferences;
	private Editor defaultEditor;
	
	//Abstract methods to be implemented by the framework core view classes
	protected abstract void onViewLowMemory();
	protected abstract void onViewDestroy();
	protected abstract void onViewCreate(Bundle savedInstance);
	protected abstract void onViewStart();
	protected abstract void onViewRestart();
	protected abstract void onViewResume();
	protected abstract void onViewResumeFragments();
	protected abstract void onViewPause();
	protected abstract void onViewStop();
	protected abstract void onViewNewIntent(Intent intent);
	protected abstract int getContentLayout();
	
	/**
	 * Creates and initiate the top-level UI container.
	 */
	private void initiateCommonControls()
	{
		mainUI = (LinearLayout)findViewById(R.id.main_ui);
		
    	activityContent = (RelativeLayout)mainUI.findViewById(R.id.activity_content);
		titleBarManager = new TitleBarManager((RelativeLayout)findViewById(R.id.title_bar));
		navigationMenuManager = new AppNavigationMenuManager((ViewGroup)findViewById(R.id.app_navigation_menu));
		navigationMenuPadder = findViewById(R.id.padder);
    	
    	//Create and add app content
    	activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));

    	//Get popup layer controls
		layPopupContentLayer = (RelativeLayout)findViewById(R.id.popup_content_layer);
    	imgPopupContentShader = layPopupContentLayer.findViewById(R.id.popup_content_shader);
    	layPopupContent = (RelativeLayout)layPopupContentLayer.findViewById(R.id.popup_content);
    	
    	//Dismiss popup content when the shader is clicked. This is a little trick to achieve this common functionality.
    	layPopupContentLayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//If popup content is UserInteractionAwareView and allows cancellation then we will
				//hide it. Otherwise, nothing will happen.
				View view = CURRENT_ACTIVITY.getPopupContent();
				if(view != null && view instanceof UserInteractionAwareView)
				{
					UserInteractionAwareView uiav = (UserInteractionAwareView)view;
					if(uiav.isCancellable())
					{
						uiav.hide();
					}
				}
			}
		});
    	
    	//Main copy for content snapshot.
    	mainContentSnapshot = (ImageView)layPopupContentLayer.findViewById(R.id.main_content_snapshot);
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		//Overrides launch animation
		try
		{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				@SuppressWarnings("deprecation")
				Pair<Integer, Integer> transitions = ActivityTransitionManager.getLaunchTrnasition();
				if(transitions != null)
				{
					overridePendingTransition(transitions.first.intValue(), transitions.second.intValue());
				}
			}
		}
		catch(Throwable th)
		{
			//Intentionally non-implemented.
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		//Overrides launch animation
		try
		{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				@SuppressWarnings("deprecation")
				Pair<Integer, Integer> transitions = ActivityTransitionManager.getLaunchTrnasition();
				if(transitions != null)
				{
					overridePendingTransition(transitions.first.intValue(), transitions.second.intValue());
				}
			}
		}
		catch(Throwable th)
		{
			//Intentionally non-implemented.
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
		//Overrides terminate animation
		try
		{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				@SuppressWarnings("deprecation")
				Pair<Integer, Integer> transitions = ActivityTransitionManager.getTerminateTrnasition();
				if(transitions != null)
				{
					overridePendingTransition(transitions.first.intValue(), transitions.second.intValue());
				}
			}
		}
		catch(Throwable th)
		{
			//Intentionally non-implemented.
		}
	}
	
	/*
	 * Base methods for all activities. Make sure we do not override those final methods to maintain framework
	 * consistency.
	 */
    @Override
	public final void onCreate(Bundle savedInstance)
    {
		super.onCreate(savedInstance);
		
		//Set Current Activity reference
		CURRENT_ACTIVITY = this;
		
		//Log current activity
		Environment.logInfo("ACTIVITY_TRACE", this.getClass().getName());
		
		//Init preferences
		initPreferences();
		
		//Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Display view
		setContentView(R.layout.activity_base_view);

		//Initiate objects
		inflater = getLayoutInflater();
		if(USER_AGENT == null)
		{
			WebView wv = new WebView(this);
			USER_AGENT = wv.getSettings().getUserAgentString();
		}
		if(DISPLAY_METRICS == null)
		{
			DISPLAY_METRICS = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(DISPLAY_METRICS);
		}
		if(RESOURCES == null)
		{
			RESOURCES = getResources();
		}
		
		//Initiate common controls
		initiateCommonControls();
		
		//Force load cache
		cache = ResourceCache.getInstance(getApplicationContext().getCacheDir().getAbsolutePath());
		
		//Force load Image Loader
		imageLoader = ImageLoader.getInstance(cache, getResources());
		
		//Set app fonts           
		FontUtil.updateFonts(findViewById(R.id.application));
		
		//Call event handler
		try
		{
			onViewCreate(savedInstance);
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onRestart()
	{
		super.onRestart();
		//Call event handler
		try
		{
			onViewRestart();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		if(!exitApp())
		{
			//Set Current Activity reference
			CURRENT_ACTIVITY = this;
			
			//In case app was kill and restarted by the OS, we need to re-init the shared preferences
			initPreferences();
			
			//Start Mint transaction monitoring
			Environment.getInstance().startMintTransaction(getClass().getSimpleName());
			
			//Call event handler
			try
			{
				onViewResume();
			}
			catch(Throwable th)
			{
				Environment.logError(LOG_TAG, th);
			}
		}
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		//Call event handler
		try
		{
			onViewStart();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onResumeFragments()
	{
		super.onResumeFragments();
		//Call event handler
		try
		{
			onViewResumeFragments();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		
		//Empty the RAM version of the cache
		cache.write();
		
		//Commit preferences
		savePreferences();
		
		//Stop Mint transaction monitoring
		Environment.getInstance().stopMintTransaction(getClass().getSimpleName());
		
		//Call event handler
		try
		{
			onViewPause();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onStop()
	{
		super.onStop();
		//Call event handler
		try
		{
			onViewStop();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		//Call event handler
		try
		{
			onViewDestroy();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		//Call event handler
		try
		{
			onViewNewIntent(intent);
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onLowMemory()
	{
		super.onLowMemory();
		//Call event handler
		try
		{
			onViewLowMemory();
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	@Override
	public final void onBackPressed()
	{
		try
		{
			if(layPopupContentLayer.getVisibility() == View.VISIBLE)
			{
				//If pupup content is visible, all we want to do is hide it.
				View popupContent = getPopupContent();
				if(popupContent instanceof UserInteractionAwareView)
				{
					UserInteractionAwareView uiaView = (UserInteractionAwareView)popupContent;
					if(uiaView.isCancellable())
					{
						uiaView.hide();
					}
				}
				else
				{
					clearPopupContent();
				}
				return;
			}
			else if(onViewBackPressed())
			{
				//Do not perform default back process if our client code handles it.
				return;
			}
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
		super.onBackPressed();
	}
	
	protected boolean onViewBackPressed()
	{
		//To be implemented by the calling views when in need to override the back button behaviour
		return false;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//Hands a fragment's request back to the fragment that made it
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if(onViewActivityResult(requestCode, resultCode, data))
			{
				return;
			}
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
		
		Environment.logWarning(LOG_TAG,
				ActivityBase.ERR_ACTIVITY_RESULT_NOT_HANDLED.replace("{1}", String.valueOf(requestCode)).replace("{2}", String.valueOf(resultCode)));
	}
	
	protected boolean onViewActivityResult(int requestCode, int resultCode, Intent data)
	{
		//To be implemented by the calling views
		return false;
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			onViewConfigurationChanged(newConfig);
		}
		catch(Throwable th)
		{
			Environment.logError(LOG_TAG, th);
		}
	}
	
	protected boolean onViewConfigurationChanged(Configuration newConfig)
	{
		//To be implemented by the sub-classes implementing this method
		return false;
	}
	
	/**
	 * @return The device's user agent
	 */
	public final static String getUserAgent()
	{
		return USER_AGENT;
	}
	
	/**
	 * Finish the current activity if it was set to be finished and all of its stack if it's
	 * no longer needed (if no activities left in the task).
	 * This method should be called in onResume() event handler to ensure that recent app's views
	 * are no longer referenced.
	 * 
	 * @return If top actvity was closed and current activity was post to finish.
	 */
	public boolean exitApp()
	{
		boolean result = false;
		if(ActivityBase.exitApp)
		{
			finish();
			if(isTaskRoot())
			{
				ActivityBase.exitApp = false;
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * @return The shared {@link LayoutInflater} of the framework activities
	 */
	public static LayoutInflater getInflater()
	{
		return inflater;
	}
	
	/**
	 * Sets whether the title bar is visible or not
	 * 
	 * @param visibility
	 *   Whether the title bar is visible or not
	 */
    public final void setTitleBarVisibility(boolean visibility)
	{
		titleBarManager.setVisible(visibility);
	}
	
	/**
	 * Sets whether the floating navigation menu panal is visible or not
	 * 
	 * @param visibility
	 *   Whether the navigation menu is visible or not
	 */
	public final void setNavigationMenuVisibility(boolean visibility)
	{
		navigationMenuManager.setVisible(visibility);
		
		//Set padder height accordingly
		if(visibility && navigationMenuManager.isTriggerBarVisible())
		{
			navigationMenuPadder.setVisibility(View.VISIBLE);
		}
		else
		{
			navigationMenuPadder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the navigation menu trigger bar visibility
	 * 
	 * @param visibility
	 *   Whether the trigger bar is visible or not
	 */
	public final void setNavigationMenuTriggerVisibility(boolean visibility)
	{
		navigationMenuManager.setTriggerBarVisible(visibility);
		
		//Set padder height accordingly
		if(visibility)
		{
			navigationMenuPadder.setVisibility(View.VISIBLE);
		}
		else
		{
			navigationMenuPadder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets whether the popup content container is visible of not
	 * 
	 * @param visibility
	 *   Whether the popup content container is visible or not
	 */
    public final void setPopupContentVisibility(boolean visibility)
	{
    	if(visibility)
    	{
    		layPopupContentLayer.setVisibility(View.VISIBLE);
    		
    		//Set shader vsiblity according to the dimmable attribute of User Interaction Aware views.
    		View popupContect = getPopupContent();
    		
    		//If content is UserInteractionAwareView then we will check for dimmable flag.
    		Animation shaderAnimation;
    		if(popupContect != null && popupContect instanceof UserInteractionAwareView)
    		{
    			if(((UserInteractionAwareView)popupContect).isDimmable())
        		{
    				shaderAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    				imgPopupContentShader.setVisibility(View.VISIBLE);
    				imgPopupContentShader.startAnimation(shaderAnimation);
        		}
    			else
    			{
    				imgPopupContentShader.setVisibility(View.GONE);
    			}
    		}
    		else
    		{
    			//Show the shader in case we don't have a UserInteractionAwareView or even the content is empty.
    			shaderAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				imgPopupContentShader.setVisibility(View.VISIBLE);
				imgPopupContentShader.startAnimation(shaderAnimation);
    		}
    	}
    	else
    	{
    		if(imgPopupContentShader.getVisibility() == View.VISIBLE)
    		{
    			Animation shaderAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
	    		shaderAnimation.setAnimationListener(new AnimationListener(){
	    			@Override
	    			public void onAnimationEnd(Animation animation)
					{
						layPopupContentLayer.setVisibility(View.GONE);
					}
	    		});
	    		imgPopupContentShader.startAnimation(shaderAnimation);
    		}
    		else
    		{
	    		layPopupContentLayer.setVisibility(View.GONE);
    		}
    	}
	}
    
    public final void enablePopupContentShader(boolean enable)
    {
    	if(enable)
	    {
    		imgPopupContentShader.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	imgPopupContentShader.setVisibility(View.GONE);
	    }
    }
	
	/**
	 * Removes all content from the popup content container and hides it.
	 */
    public final void clearPopupContent()
	{
		setPopupContentVisibility(false);
		layPopupContent.removeAllViews();
	}
	
	/**
	 * Removes all content from the popup content container and hides it.
	 * The content's container is animated using the specified animation.
	 * 
	 * @param animation
	 *   The {@link Animation} to be used in content removal.
	 */
    public final void clearPopupContent(Animation animation)
	{
    	if(animation != null)
    	{
    		animation.setAnimationListener(new AnimationListener(){
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				clearPopupContent();
    			}
    		});
    		layPopupContent.startAnimation(animation);
    	}
    	else
    	{
    		clearPopupContent();
    	}
	}
	
	/**
	 * @return Returns true if the popup content container is visible, false otherwise
	 */
    public final boolean isPopupContentVisible()
	{
		return layPopupContentLayer.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Displays the specified view in the popup content container
	 * 
	 * @param popupView
	 *   The {@link View} to be displayed
	 */
    public final void setPopupContent(View popupView)
	{
		if(popupView != null)
		{
			popupView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			layPopupContent.removeAllViews();
			layPopupContent.addView(popupView);
			setPopupContentVisibility(true);
			//If top view is UserInteractionAwareView then we will need to set pop UI to whatever the view prefers
			if(popupView instanceof UserInteractionAwareView)
			{
				setPopupUIModal(((UserInteractionAwareView)popupView).isUIModal());
			}
			else
			{
				//Default we assume the UI is modal
				setPopupUIModal(true);
			}
		}
	}
	
	/**
	 * Displays the specified view in the popup content container and animate its
	 * container using the specified animation
	 * 
	 * @param popupView
	 *   The {@link View} to be displayed
	 * @param animation
	 *   The {@link Animation} to be used during popup content container animation
	 */
    public final void setPopupContent(View popupView, Animation animation)
	{
    	setPopupContent(popupView);
    	
    	if(animation != null)
    	{
    		layPopupContent.startAnimation(animation);
    	}
	}
    
    /**
     * Sets whether we should allow the user to interact with the UI underneath the popup content area or not. By default, the UI
     * is modal which means the user will not be able to interact with the underlying UI so if the specified argument has a value of
     * false, this means that user will be able to interact with the underlying UI.
     * 
     * @param isPopupUIModal
     */
    public final void setPopupUIModal(boolean isPopupUIModal)
    {
    	//For the modality effect to have an impact, we are going to let the clickable attribute of the popup content layer to be changed.
    	//Not exactly according to the requested value by the isPopupUIModal as data sent to the method might be clickable=true and we want
    	//to achieve modality effect then the clickable attribute will be set to false. Obviously, consumers of the framework are not aware
    	//of its implementation details so let just handle it in the framework. 
		if(isPopupUIModal)
		{
			layPopupContentLayer.setClickable(true);
			layPopupContentLayer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//Hide cancellable UserInteractionAwareView content when the layer is clicked
					View view = CURRENT_ACTIVITY.getPopupContent();
					if(view != null && view instanceof UserInteractionAwareView)
					{
						UserInteractionAwareView uiav = (UserInteractionAwareView)view;
						if(uiav.isCancellable())
						{
							uiav.hide();
						}
					}
				}
			});
		}
		else
		{
			layPopupContentLayer.setOnClickListener(null);
			layPopupContentLayer.setClickable(false);
		}
    }
	
	/**
	 * @return The top {@link View} in the popup content container
	 */
    public final View getPopupContent()
	{
		return layPopupContent.getChildCount() > 0 ? layPopupContent.getChildAt(0) : null;
	}
	
	/**
	 * @return The root {@link View} of the main content
	 */
    public final View getRootView()
	{
		return findViewById(R.id.application).getRootView();
	}
	
    /**
     * 
     * @param title
     *   An optional title to be added to the alert
     * @param message
     *   The message to be displayed in this alert
     * @param alertContent
     *   An optional view to be displayed inside the alert content area
     * @param level
     *   The level of the alert. The level will determine the format of the alert in such away the user can distinguish the severity of
     *   the alert.
     * @param userInteractionConfiguration
     *   The user interaction configuration of the alert. You can specify button names and listeners, and general listener, etc...
     * @param showAnimation
     *   The Animation object to be ran when alert is being displayed.
     * @param hideAnimation
     *   The Animation object to be ran when alert is being hidden.
     * @param width
     *   The width of the alert.
     * @param height
     *   The height of the alert.
     * @return A reference to the alert view object that was created
     */
    @SuppressLint("ResourceAsColor")
	public final AlertView alert(String title, String message, View alertContent, LEVEL level, AlertResponseConfiguration userInteractionConfiguration, Animation showAnimation, Animation hideAnimation, int width, int height)
	{
		AlertView view = AlertView.getAlert(this, null, title, message, alertContent, level, showAnimation, hideAnimation);
		view.setAlertViewWidth(width);
		view.setAlertViewHeight(height);
		
		//Set font default style
		FontUtil.updateFonts(view);
		
		view.setAlertResponseConfiguration(userInteractionConfiguration);
		view.setAlertAccessibilityBlockerListener(new AlertAccessibilityBlockerListener(){
			@Override
			public void alertShown()
			{
				mainUI.postDelayed(new Runnable(){
					@Override
					public void run() {
						
						//Pass sending event status (NO OP - as of now)
					}
				}, 1000);
			}
			
			@Override
			public void alertDismissed()
			{
				//Wait for the close animation to end.
				mainUI.postDelayed(new Runnable(){
					@Override
					public void run() {
						
						//Pass state event status (NO OP - as of now)
					}
				}, 1000);
			}
		});
		setPopupContent(view);
		
		//Check if we need to change alert view size.
		if(width > 0 || height > 0)
		{
			if(width <= 0)
			{
				width = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			if(height <= 0)
			{
				height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		}
		
		view.show();
		return view.setTitleTextColor(org.telratro.ng.recipe.R.color.alert_title_text_color, true)
		.setMessageTextColor(org.telratro.ng.recipe.R.color.alert_message_text_color, true)
		.setTitleTextShadowColor(android.R.color.transparent,true);
	}
	
    /**
     * 
     * @param title
     *   An optional title to be added to the alert
     * @param message
     *   The message to be displayed in this alert
     * @param alertContent
     *   An optional view to be displayed inside the alert content area
     * @param level
     *   The level of the alert. The level will determine the format of the alert in such away the user can distinguish the severity of
     *   the alert.
     * @param userInteractionConfiguration
     *   The user interaction configuration of the alert. You can specify button names and listeners, and general listener, etc...
     * @param showAnimation
     *   The Animation object to be ran when alert is being displayed.
     * @param hideAnimation
     *   The Animation object to be ran when alert is being hidden.
     * @return A reference to the alert view object that was created
     */
    public final AlertView alert(String title, String message, View alertContent, LEVEL level, AlertResponseConfiguration userInteractionConfiguration, Animation showAnimation, Animation hideAnimation)
	{
		return alert(title, message, alertContent, level, userInteractionConfiguration, showAnimation, hideAnimation, 600, -1);
	}
	
    /**
     * 
     * @param title
     *   An optional title to be added to the alert
     * @param message
     *   The message to be displayed in this alert
     * @param level
     *   The level of the alert. The level will determine the format of the alert in such away the user can distinguish the severity of
     *   the alert.
     * @param userInteractionConfiguration
     *   The user interaction configuration of the alert. You can specify button names and listeners, and general listener, etc...
     * @param showAnimation
     *   The Animation object to be ran when alert is being displayed.
     * @param hideAnimation
     *   The Animation object to be ran when alert is being hidden.
     * @return A reference to the alert view object that was created
     */
    public final AlertView alert(String title, String message, LEVEL level, AlertResponseConfiguration userInteractionConfiguration, Animation showAnimation, Animation hideAnimation)
	{
		return alert(title, message, (View)null, level, userInteractionConfiguration, showAnimation, hideAnimation);
	}
	
    /**
     * 
     * @param title
     *   An optional title to be added to the alert
     * @param message
     *   The message to be displayed in this alert
     * @param level
     *   The level of the alert. The level will determine the format of the alert in such away the user can distinguish the severity of
     *   the alert.
     * @param userInteractionConfiguration
     *   The user interaction configuration of the alert. You can specify button names and listeners, and general listener, etc...
     * @return A reference to the alert view object that was created
     */
    public final AlertView alert(String title, String message, LEVEL level, AlertResponseConfiguration userInteractionConfiguration)
	{
		return alert(title, message, level, userInteractionConfiguration, null, null);
	}
	
	/**
	 * Displays an alert with the specified message in the popup content container.
	 * 
	 * @param message
	 *   The message to be displayed in this alert
	 * @return A reference to the alert view object that was created
	 */
    public final AlertView alert(String message)
	{
		return alert(null, message, LEVEL.INFO, null, null, null);
	}
    
    /**
	 * Displays a view as wait indication for long operations.
	 * 
	 * @param state
	 * 	 Whether to start or end the waiting indication.
	 */
	public static void enableWait(final boolean state)
	{
		CURRENT_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(state)
		    	{
					//Create the progress bar view
		    		ProgressBar progressBar = new ProgressBar(CURRENT_ACTIVITY);
		    		//Add view to the popup content container
		    		CURRENT_ACTIVITY.setPopupContent(progressBar);
		    		//Specify view layout parameters
		    		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
		    	}
		    	else
		    	{
		    		//Remove progress view from the popup
		    		CURRENT_ACTIVITY.clearPopupContent();
		    	}				
			}
		});
	}
    
	/**
	 * Opens the binary file specified by the path.
	 * 
	 * @param path
	 *   The local path of the file to be opened.
	 * @param mimeType
	 *   The mime type to be used to open the file.
	 */
	public static void openFile(String path, String mimeType)
	{
		try
		{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(path);
            if(mimeType != null)
            {
            	intent.setDataAndType(Uri.fromFile(file), mimeType);
            }
            CURRENT_ACTIVITY.startActivity(Intent.createChooser(intent, "Open with..."));
		}
		catch(Throwable th)
		{
			Environment.logError(Environment.APPLICATION_LOG_TAG, th);
			CURRENT_ACTIVITY.alert("Unable to open " + path);			
		}
	}

	/**
	 * Starts an activity by the specified class, parameters and intent flags.
	 * 
	 * @param activity
	 *   The activity class of the activity to be started.
	 * @param params
	 *   A map of name-object pairs to be added to the content of the intent of the activity to be started. Only {@link String} and
	 *   {@link Serializable} objects are supported.
	 * @param flags
	 *   Flags to be added to the intent of the activity to be started. Use -1 to not perform any flag setting.
	 */	
	@SuppressWarnings("rawtypes")
	public static void openActivity(Class activity, Map<String, Object> params, int flags)
	{
		try
		{
			Intent intent = new Intent(CURRENT_ACTIVITY, activity);
			if(params != null)
			{
				Set<String> keys = params.keySet();
				for(String key : keys)
				{
					Object param = params.get(key);
					if(param instanceof String)
					{
						intent.putExtra(key, (String)param);
					}
					else if(param instanceof Serializable)
					{
						intent.putExtra(key, (Serializable)param);
					}
				}
			}
			
			if(flags != -1)
			{
				intent.setFlags(flags);
			}
			
			CURRENT_ACTIVITY.startActivity(intent);
		}
		catch(Throwable exp)
		{
			Environment.logError(Environment.APPLICATION_LOG_TAG, exp.getMessage(), exp);
			CURRENT_ACTIVITY.alert("Unable to complete the request.");
		}
	}
	
	/**
	 * Starts an activity by the specified class, parameters, result request and intent flags.
	 * 
	 * @param activity
	 *   The activity class of the activity to be started.
	 * @param params
	 *   A map of name-object pairs to be added to the content of the intent of the activity to be started. Only {@link String} and
	 *   {@link Serializable} objects are supported.
	 * @param requestCode
	 *   The request code to be specified for the started activity.
	 * @param flags
	 *   Flags to be added to the intent of the activity to be started. Use -1 to not perform any flag setting.
	 */	
	@SuppressWarnings("rawtypes")
	public static void openActivityForResult(Class activity, Map<String, Object> params, int requestCode, int flags)
	{
		try
		{
			Intent intent = new Intent(CURRENT_ACTIVITY, activity);
			if(params != null)
			{
				Set<String> keys = params.keySet();
				for(String key : keys)
				{
					Object param = params.get(key);
					if(param instanceof String)
					{
						intent.putExtra(key, (String)param);
					}
					else if(param instanceof Serializable)
					{
						intent.putExtra(key, (Serializable)param);
					}
				}
			}
			
			if(flags != -1)
			{
				intent.setFlags(flags);
			}
			
			CURRENT_ACTIVITY.startActivityForResult(intent, requestCode);
		}
		catch(Throwable exp)
		{
			Environment.logError(Environment.APPLICATION_LOG_TAG, exp.getMessage(), exp);
			CURRENT_ACTIVITY.alert("Unable to complete the request");
		}
	}
	
	/**
	 * Queries the specified package name using the specified {@link Context} and
	 * return its version name.
	 * 
	 * @param context
	 *   The {@link Context} to be used in the query
	 * @param componentName
	 *   The name of the package which version we are trying to retrieve
	 * @return String version name of the specified package (if exists) or null, otherwise.
	 */
	public static String getComponentVersion(Context context, String componentName)
	{
		try
		{
		    PackageManager pm = context.getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(componentName, 0);
		    if (ai != null) {
		        return String.valueOf(pm.getPackageInfo(componentName, 0).versionName);
		    }
		}
		catch(Throwable th)
		{
			//Intentionally empty
		}
		return null;
	}
	
	/**
	 * @return String version name of the current application or null in case an error occured.
	 */
	public String getAppVersion()
	{
		try
		{
		    PackageManager pm = getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
		    if (ai != null) {
		        return String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionName);
		    }
		}
		catch(Throwable th)
		{
			//Intentionally empty
		}
		return null;
	}
	
	/**
	 * Queries the specified package name using the specified {@link Context} and
	 * return its version code.
	 * 
	 * @param context
	 *   The {@link Context} to be used in the query
	 * @param componentName
	 *   The name of the package which version we are trying to retrieve
	 * @return Version code of the specified package (if exists). Otherwise -1.
	 */
	public static int getComponentVersionCode(Context context, String componentName)
	{
		try
		{
		    PackageManager pm = context.getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(componentName, 0);
		    if (ai != null) {
		        return pm.getPackageInfo(componentName, 0).versionCode;
		    }
		}
		catch(Throwable th)
		{
			//Intentionally empty
		}
		return -1;
	}
	
	/**
	 * @return Version code of the current application. Otherwise -1.
	 */
	public int getAppVersionCode()
	{
		try
		{
		    PackageManager pm = getPackageManager();
		    ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
		    if (ai != null) {
		        return pm.getPackageInfo(getPackageName(), 0).versionCode;
		    }
		}
		catch(Throwable th)
		{
			//Intentionally empty
		}
		return -1;
	}
	
	/**
	 * @return Whether telephony GSM connection is available or not
	 */
	public final static boolean isTelephonyConnectionAvailable()
	{
		return true;
	}
	
	/**
	 * @return Whether a connection to the internet is available or not
	 */
	public final static boolean isInternetConnectionAvailable()
	{
		ConnectivityManager connection = (ConnectivityManager)CURRENT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connection != null)
		{
			NetworkInfo[] nfs = connection.getAllNetworkInfo();
			if(nfs != null)
			{
				for(NetworkInfo nf : nfs)
				{
					if(nf != null && nf.isConnected())
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static String getCurrentNetworkDescription()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) CURRENT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
			return activeNetworkInfo.getTypeName().toLowerCase(Environment.getLocale());
		else
			return "offline";

	}
	
	/**
	 * @param networkType
	 *   Specific network type to check
	 * @return Whether the connection to a network of the specified type is available or not
	 * @see ConnectivityManager
	 */
	public final static boolean isInternetConnectionAvailable(int networkType)
	{
		ConnectivityManager connection = (ConnectivityManager)CURRENT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connection != null)
		{
			NetworkInfo[] nfs = connection.getAllNetworkInfo();
			if(nfs != null)
			{
				for(NetworkInfo nf : nfs)
				{
					if(nf != null && nf.getType() == networkType && nf.isConnected())
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * @param permission
	 *   The required permission
	 * @return Whether this app has the specified permission
	 */
	public final static boolean appHasPermission(String permission)
	{
		return CURRENT_ACTIVITY.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Adds the specified String to the clipboard (Copy and Paste mechanism).
	 * 
	 * @param text
	 *   The String to be added to the clip board.
	 */
	@SuppressWarnings("deprecation")
	public static void putToClipboard(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) CURRENT_ACTIVITY.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/**
	 * Reads the current data from the clipboard
	 * 
	 * @return Current data from the clipboard, or null when it holds no text
	 */
	@SuppressWarnings("deprecation")
	public static String getFromClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) CURRENT_ACTIVITY.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.hasText() ? clipboard.getText().toString() : null;
	}
	
	/**
	 * Checks for a secure shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference to be checked
	 * @return Returns true if the preference exists, false otherwise
	 */
	public static boolean doesSecurePreferenceExist(String name)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(userPassword)), null);
		}
		else
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
		}
		return (value != null);
	}
	
	/**
	 * Checks for a secure shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference to be checked
	 * @return Returns true if the preference exists, false otherwise
	 */
	public static boolean doesSecurePreferenceExist(String name, boolean faster)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(userPassword), faster), null);
		}
		else
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
		}
		return (value != null);
	}
	
	/**
	 * Saves a secure String shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference
	 * @param value
	 *   The String value to be saved
	 */
	public static void setSecurePreference(String name, String value)
	{
		if(CURRENT_ACTIVITY.userEditor == null)
		{
			//No editor has been created. So let's create a new one.
			CURRENT_ACTIVITY.userEditor = CURRENT_ACTIVITY.userSharedPreferences.edit();
		}
		
		if(Environment.getInstance().isXtraSecure())
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.userEditor.putString(SecureCrypto.encrypt(name, getPP(userPassword)),
							SecureCrypto.encrypt(value, getPP(userPassword)));
			}
			else
			{
				CURRENT_ACTIVITY.userEditor.remove(SecureCrypto.encrypt(name, getPP(userPassword)));
			}
		}
		else
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.userEditor.putString(SimpleCrypto.secureEncode(name),
							SimpleCrypto.secureEncode(value));
			}
			else
			{
				CURRENT_ACTIVITY.userEditor.remove(SimpleCrypto.secureEncode(name));			
			}
		}
	}
	
	/**
	 * Saves a secure String shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference
	 * @param value
	 *   The String value to be saved
	 */
	public static void setSecurePreference(String name, String value, boolean faster)
	{
		if(CURRENT_ACTIVITY.userEditor == null)
		{
			//No editor has been created. So let's create a new one.
			CURRENT_ACTIVITY.userEditor = CURRENT_ACTIVITY.userSharedPreferences.edit();
		}
		
		if(Environment.getInstance().isXtraSecure())
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.userEditor.putString(SecureCrypto.encrypt(name, getPP(userPassword), faster),
							SecureCrypto.encrypt(value, getPP(userPassword), faster));
			}
			else
			{
				CURRENT_ACTIVITY.userEditor.remove(SecureCrypto.encrypt(name, getPP(userPassword), faster));
			}
		}
		else
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.userEditor.putString(SimpleCrypto.secureEncode(name),
							SimpleCrypto.secureEncode(value));
			}
			else
			{
				CURRENT_ACTIVITY.userEditor.remove(SimpleCrypto.secureEncode(name));
			}
		}
	}
	
	/**
	 * Saves an advanced secure String shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference
	 * @param value
	 *   The String value to be saved
	 */
	public static void setDefaultSecurePreference(String name, String value)
	{
		if(CURRENT_ACTIVITY.defaultEditor == null)
		{
			//No editor has been created. So let's create a new one.
			CURRENT_ACTIVITY.defaultEditor = CURRENT_ACTIVITY.defaultSharedPreferences.edit();
		}
		
		if(Environment.getInstance().isXtraSecure())
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.defaultEditor.putString(SecureCrypto.encrypt(name, getPP(defaultPassword)),
							SecureCrypto.encrypt(value, getPP(defaultPassword)));
			}
			else
			{
				CURRENT_ACTIVITY.defaultEditor.remove(SecureCrypto.encrypt(name, getPP(defaultPassword)));
			}
		}
		else
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.defaultEditor.putString(SimpleCrypto.secureEncode(name),
							SimpleCrypto.secureEncode(value));
			}
			else
			{
				CURRENT_ACTIVITY.defaultEditor.remove(SimpleCrypto.secureEncode(name));			
			}
		}
	}
	
	/**
	 * Saves an advanced secure String shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference
	 * @param value
	 *   The String value to be saved
	 */
	public static void setDefaultSecurePreference(String name, String value, boolean faster)
	{
		if(CURRENT_ACTIVITY.defaultEditor == null)
		{
			//No editor has been created. So let's create a new one.
			CURRENT_ACTIVITY.defaultEditor = CURRENT_ACTIVITY.defaultSharedPreferences.edit();
		}
		
		if(Environment.getInstance().isXtraSecure())
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.defaultEditor.putString(SecureCrypto.encrypt(name, getPP(defaultPassword), faster),
							SecureCrypto.encrypt(value, getPP(defaultPassword), faster));
			}
			else
			{
				CURRENT_ACTIVITY.defaultEditor.remove(SecureCrypto.encrypt(name, getPP(defaultPassword), faster));
			}
		}
		else
		{
			if(value != null)
			{
				CURRENT_ACTIVITY.defaultEditor.putString(SimpleCrypto.secureEncode(name),
							SimpleCrypto.secureEncode(value));
			}
			else
			{
				CURRENT_ACTIVITY.defaultEditor.remove(SimpleCrypto.secureEncode(name));			
			}
		}
	}
	
	/**
	 * Extracts a secure preference under the specified key using the default storage access password and a null string default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @return The preference with the specified key, or null.
	 */
	public static String getSecurePreference(String name)
	{
		return getSecurePreference(name, (String)null);
	}
	
	/**
	 * Extracts a secure preference under the specified key using the default storage access password and a null string default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @return The preference with the specified key, or null.
	 */
	public static String getSecurePreference(String name, boolean faster)
	{
		return getSecurePreference(name, (String)null, faster);
	}
	
	/**
	 * Extracts a secure preference under the specified key and default return value using the default storage access password.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getSecurePreference(String name, String defaultValue)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(userPassword)), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(userPassword));
			}
		}
		else
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Extracts a secure preference under the specified key and default return value using the default storage access password.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getSecurePreference(String name, String defaultValue, boolean faster)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(userPassword), faster), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(userPassword), faster);
			}
		}
		else
		{
			value = CURRENT_ACTIVITY.userSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Extracts a secure preference under the specified key and default return value using the default storage access password.
	 * 
	 * @param context
	 *   The {@link Context} to be used in extracting the preferences.
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getSecurePreference(Context context, String name, String defaultValue)
	{
		SharedPreferences sp = context.getSharedPreferences(ActivityBase.USER_PREFERENCES, Context.MODE_PRIVATE);
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = sp.getString(SecureCrypto.encrypt(name, getPP(userPassword)), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(userPassword));
			}
		}
		else
		{
			value = sp.getString(SimpleCrypto.secureEncode(context, name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(context, value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Extracts a secure preference under the specified key and default return value using the default storage access password.
	 * 
	 * @param context
	 *   The {@link Context} to be used in extracting the preferences.
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getSecurePreference(Context context, String name, String defaultValue, boolean faster)
	{
		SharedPreferences sp = context.getSharedPreferences(ActivityBase.USER_PREFERENCES, Context.MODE_PRIVATE);
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = sp.getString(SecureCrypto.encrypt(name, getPP(userPassword), faster), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(userPassword), faster);
			}
		}
		else
		{
			value = sp.getString(SimpleCrypto.secureEncode(context, name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(context, value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Extracts an advanced secure preference under the specified key and using a null string default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @return The decoded and decrypted preference value or null.
	 */
	public static String getDefaultSecurePreference(String name)
	{
		return getDefaultSecurePreference(name, (String)null);
	}
	
	/**
	 * Extracts an advanced secure preference under the specified key and using a null string default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @return The decoded and decrypted preference value or null.
	 */
	public static String getDefaultSecurePreference(String name, boolean faster)
	{
		return getDefaultSecurePreference(name, (String)null, faster);
	}
	
	/**
	 * Extracts an advanced secure preference under the specified key and default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getDefaultSecurePreference(String name, String defaultValue)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.defaultSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(defaultPassword)), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(defaultPassword));
			}
		}
		else
		{
			value = CURRENT_ACTIVITY.defaultSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Extracts an advanced secure preference under the specified key and default return value.
	 * 
	 * @param name
	 *   The key of the preference to be extracted
	 * @param defaultValue
	 *   The string default value to be applied if the specified preference was not found.
	 * @return The decoded and decrypted preference value or the default value.
	 */
	public static String getDefaultSecurePreference(String name, String defaultValue, boolean faster)
	{
		String value;
		if(Environment.getInstance().isXtraSecure())
		{
			value = CURRENT_ACTIVITY.defaultSharedPreferences.getString(SecureCrypto.encrypt(name, getPP(defaultPassword), faster), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SecureCrypto.decrypt(value, getPP(defaultPassword), faster);
			}
		}
		else
		{
			value = CURRENT_ACTIVITY.defaultSharedPreferences.getString(SimpleCrypto.secureEncode(name), null);
			if(value != null && value.length() > 0)
			{
				defaultValue = SimpleCrypto.secureDecode(value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Saves a boolean shared preference under the specified name
	 * 
	 * @param name
	 *   The name of the preference to be saved
	 * @param value
	 *   The boolean value of the preference to be saved
	 */
	public static void setBooleanPreference(String name, boolean value)
	{
		if(CURRENT_ACTIVITY.defaultEditor == null)
		{
			//No editor has been created. So let's create a new one.
			CURRENT_ACTIVITY.defaultEditor = CURRENT_ACTIVITY.defaultSharedPreferences.edit();
		}
		CURRENT_ACTIVITY.defaultEditor.putBoolean(name, value);
	}
	
	/**
	 * Extracts a boolean preference under the specified name and default return value
	 * 
	 * @param name
	 *   The name of the preference to be extracted
	 * @param defaultValue
	 *   The default value to be returned if a preference was not found
	 * @return boolean preference value or the default value
	 */
	public static boolean getBooleanPreference(String name, boolean defaultValue)
	{
		return CURRENT_ACTIVITY.defaultSharedPreferences.getBoolean(name, defaultValue);
	}
	
	/**
	 * The listener interface for the storage update
	 * 
	 */
	public interface SecureStorageUpdateListener
	{
		public void storageUpdated(boolean updated);
	}
	
	/**
	 * @return The storage access key for the specified key setup.
	 */
	private final static char[] getPP(char[] pp)
	{
		return new char[] { };
	}
	
	/**
	 * Changes the password of the current storage using the specified new password and optionally performs a
	 * secure storage update after the password has been changed.
	 * 
	 * @param pp
	 *   The new password to be used
	 * @param updateStorage
	 *   Set to true if secure storage (Shared Preferences) should be updated to use the new password.
	 *   Otherwise, false.
	 * @param listener
	 *   The interface listener to be called after the update has been completed.
	 */
	public final static void setPP(String pp, boolean updateStorage, SecureStorageUpdateListener listener)
	{
		if(Environment.getInstance().isXtraSecure() && pp != null)
		{
			//Limit the length of the pp
			if(pp.length() > 16)
			{
				pp = pp.substring(0, 15);
			}
			
			// We need to store previous app key in case some data was encrypted with it. We need to update it with the new password.
			char[] old = new char[userPassword.length];
			for(int i = 0; i < old.length; i++)
			{
				old[i] = userPassword[i];
			}
			
			int length = pp.length();
			if(length > 0)
			{
				userPassword[4] = pp.charAt(0);
			}
			if(length > 1)
			{
				userPassword[10] = pp.charAt(1);
			}
			if(length > 2)
			{
				userPassword[13] = pp.charAt(2);
			}
			if(length > 3)
			{
				userPassword[1] = pp.charAt(3);
			}
			if(length > 4)
			{
				userPassword[15] = pp.charAt(4);
			}
			if(length > 5)
			{
				userPassword[5] = pp.charAt(5);
			}
			if(length > 6)
			{
				userPassword[8] = pp.charAt(6);
			}
			if(length > 7)
			{
				userPassword[11] = pp.charAt(7);
			}
			if(length > 8)
			{
				userPassword[0] = pp.charAt(8);
			}
			if(length > 9)
			{
				userPassword[12] = pp.charAt(9);
			}
			if(length > 10)
			{
				userPassword[9] = pp.charAt(10);
			}
			if(length > 11)
			{
				userPassword[2] = pp.charAt(11);
			}
			if(length > 12)
			{
				userPassword[3] = pp.charAt(12);
			}
			if(length > 13)
			{
				userPassword[7] = pp.charAt(13);
			}
			if(length > 14)
			{
				userPassword[14] = pp.charAt(14);
			}
			if(length > 15)
			{
				userPassword[6] = pp.charAt(15);
			}
			
			if(updateStorage)
			{
				updateUserSecurePrefs(old, listener);
			}
		}
	}
	
	/**
	 * Updated the secure preferences to be encrypted using the new password
	 * 
	 * @param old
	 *   The original password
	 * @param listener
	 *   The storage update listener
	 */
	private final synchronized static void updateUserSecurePrefs(final char[] old, final SecureStorageUpdateListener listener)
	{
		enableWait(true);
		
		//Create an async task to perform this heavy handled procedure without blocking the UI since the update
		//might take some time.
		AsyncTask<Void, Void, Void> updateFunction = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					synchronized(CURRENT_ACTIVITY.userSharedPreferences)
					{
						SecureCrypto.reset();
						
						if(CURRENT_ACTIVITY.userEditor == null)
						{
							//No editor has currently been created. So let's create a new one.
							CURRENT_ACTIVITY.userEditor = CURRENT_ACTIVITY.userSharedPreferences.edit();
						}
						
						Set<String> keys = CURRENT_ACTIVITY.userSharedPreferences.getAll().keySet();
						char[] newKey = getPP(userPassword);
						char[] oldKey = getPP(old);
						
						for(String key : keys)
						{
							try
							{
								String value = CURRENT_ACTIVITY.userSharedPreferences.getString(key, null);
								if(value != null)
								{
									CURRENT_ACTIVITY.userEditor.remove(key);
									CURRENT_ACTIVITY.userEditor.putString(SecureCrypto.encrypt(SecureCrypto.decrypt(key, oldKey), newKey),
											SecureCrypto.encrypt(SecureCrypto.decrypt(value, oldKey), newKey));
								}
							}
							catch(Throwable th)
							{
								Environment.logError(Environment.APPLICATION_LOG_TAG, th);
							}
						}
						
						//Commit preferences
						savePreferences();
					}
				}
				catch(Throwable th)
				{
					Environment.logError(Environment.APPLICATION_LOG_TAG, th);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void root)
			{
				enableWait(false);
				if(listener != null)
				{
					listener.storageUpdated(true);
				}
			}
		};
		updateFunction.execute((Void[])null);
	}
	
	/**
	 * Initiates the activity shared preferences.
	 */
	public static void initPreferences()
	{
		CURRENT_ACTIVITY.userSharedPreferences = CURRENT_ACTIVITY.getSharedPreferences(ActivityBase.USER_PREFERENCES, Context.MODE_PRIVATE);
		CURRENT_ACTIVITY.defaultSharedPreferences = CURRENT_ACTIVITY.getSharedPreferences(ActivityBase.DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/**
	 * Saves the activity shared preferences.
	 */
	public static void savePreferences()
	{
		if(CURRENT_ACTIVITY.userEditor != null)
		{
			//Data might have been sent to disk
			CURRENT_ACTIVITY.userEditor.commit();
		}
		if(CURRENT_ACTIVITY.defaultEditor != null)
		{
			//Data might have been sent to disk
			CURRENT_ACTIVITY.defaultEditor.commit();
		}
		CURRENT_ACTIVITY.userEditor = null;
		CURRENT_ACTIVITY.defaultEditor = null;
	}
	
	/**
	 * Requests a resource to be downloaded to the device
	 * 
	 * @param url
	 * 		The url to be downloaded.
	 */
	public static void downloadResource(String url)
	{
		downloadResource(url, null);
	}
	
	/**
	 * Requests a resource to be downloaded to the device with a suggested name
	 * 
	 * @param url
	 * 		The url to be downloaded.
	 * @param suggestedName
	 * 		The object's suggested name
	 */
	@SuppressLint("ResourceAsColor")
	public static void downloadResource(final String url, String suggestedName)
	{
		//Invoke http request
		final HttpTransport transport = new HttpTransport(url, HttpTransport.METHOD.GET, HttpTransport.RESPONSE_FORMAT.DOWNLOAD);
		ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.action_progress, null, false);
		final AlertView alert = CURRENT_ACTIVITY.alert(null, null, viewGroup, LEVEL.INFO, new AlertResponseConfiguration(null, null, "Cancel", new DefaultAlertListener(){
			@Override
			public void alertCancelled()
			{
				//Cancel the current download request
				transport.abort();
			}
		}, false), AnimationUtils.loadAnimation(CURRENT_ACTIVITY, R.anim.popup_bounce_in), null, 800, -1).setTextColor(R.id.downloading, R.color.alert_message_text_color, true);
		viewGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		final TextView textView = (TextView)viewGroup.findViewById(R.id.downloading);
		final ProgressBar progressBar = (ProgressBar)viewGroup.findViewById(R.id.progress);
		//Check for filename
		if(suggestedName != null)
		{
			StringBuffer sb = (StringBuffer)transport.getResponsePayload(true);
			sb.append(suggestedName);
		}
		HttpBase.query(transport, new HttpResponseListener(){
			@Override
			public void responseReceived(final HttpTransport transport)
			{
				CURRENT_ACTIVITY.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						//Hide alert view
						alert.hide();
						//Check for errors
						if(transport.getErrors().size() > 0)
						{
							if(transport.containsErrorType(QueryUserAbortedException.class))
							{
								Toast.makeText(CURRENT_ACTIVITY, "Download was canceled", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(CURRENT_ACTIVITY, "Unable to complete the download. Please retry.", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							//Get local path
							String localpath = (String)transport.getResponsePayload(false);
							if(localpath != null)
							{
				                //Open file
								if(localpath.toLowerCase(Environment.getLocale()).contains(".pdf"))
								{
									AppInternalLinkage.handleLink(AppInternalLinkage.getViewPdfFileLinkage(localpath));
								}
								else
								{
									AppInternalLinkage.handleLink(AppInternalLinkage.getViewLinkage(localpath));
								}
							}
							else
							{
								CURRENT_ACTIVITY.alert(ActivityBase.getStringResource(R.string.Unable_to_download) + " " + url + "\n\n" + ActivityBase.getStringResource(R.string.Please_try_again_later));
							}
						}
						
						//Make sure to clean up download (so we can cancel underlying services as soon as possible)
						transport.destroy();
					}
				});
			}
			
			@Override
			public void responseProgress(String message, final int read, final int total)
			{
				CURRENT_ACTIVITY.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						if(total < 0)
						{
							progressBar.setIndeterminate(true);
							textView.setText("Downloading...  " + read + " bytes");
						}
						else
						{
							progressBar.setIndeterminate(false);
							int progress = (int) ((double)read/total * 100);
							textView.setText("Downloading...  " + progress + "% (" + downloadReadIndication(read) + ")");
							progressBar.setProgress(progress);
						}
					}
				});
			}
					
		}, false);
		
	}
	
	/**
	 * Creates a user friendly read data indication.
	 * 
	 * @param read
	 *   The amount of data read in byte(s).
	 * @return An indication of the amount of data read as string
	 */
	private static String downloadReadIndication(int read)
	{
		return (read < 1024 ? (read + "") : (read < 1048576 ? ((read >> 10) + "") : (read < 1073741824 ? ((read >> 20) + "") : ((read >> 30) + ""))));
	}
	
	/**
	 * Opens the folder specified by the path in its default file manager. If the path is not an existing folder,
	 * its parent folder is opened instead when it exists.
	 * 
	 * @param path
	 *   The path of the file whose root folder we are trying to open in the default file manager.
	 */
	public static void openFolderForFile(String path)
	{
		try
		{
			File file = new File(path);
			if(file.exists() && file.isDirectory())
			{
				if(!path.startsWith("file://"))
				{
					path = "file://" + path;
				}
			}
			else
			{
				file = file.getParentFile();
				if(file != null && file.exists())
				{
					path = file.getAbsolutePath();
					if(!path.startsWith("file://"))
					{
						path = "file://" + path;
					}
				}
			}
			AppInternalLinkage.handleLink(AppInternalLinkage.getViewLinkage(path));
		}
		catch(Throwable th)
		{
			Environment.logError(Environment.APPLICATION_LOG_TAG, th);
		}
	}
	
	public final String getLauncherActivity()
	{
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    List<ResolveInfo> appList = getPackageManager().queryIntentActivities(mainIntent, 0);
	    for(ResolveInfo temp : appList)
	    {
	    	if(temp.activityInfo.packageName.equals(getPackageName()))
	    	{
	    		return temp.activityInfo.name;
	    	}
	    }
	    return "";
	}
	
	/**
	 * @return The DisplayMetrics of the current device
	 */
	public DisplayMetrics getDisplayMetrics()
	{
		return DISPLAY_METRICS;
	}
	
	/**
	 * @return A reference to the current activity
	 */
	public static ActivityBase getCurrentActivity()
	{
		return CURRENT_ACTIVITY;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The string of the corresponding ID
	 */
	public static String getStringResource(int id)
	{
		try
		{
			if(RESOURCES != null)
			{
				return RESOURCES.getString(id);
			}
		}
		catch(Throwable th)
		{
			Environment.logError(th);
		}
		return null;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The string array of the corresponding ID
	 */
	public static String[] getStringArrayResource(int id)
	{
		try
		{
			if(RESOURCES != null)
			{
				return RESOURCES.getStringArray(id);
			}
		}
		catch(Throwable th)
		{
			Environment.logError(th);
		}
		return null;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The color of the corresponding ID
	 */
	public static int getColorResource(int id)
	{
		try
		{
			if(RESOURCES != null)
			{
				return RESOURCES.getColor(id);
			}
		}
		catch(Throwable th)
		{
			Environment.logError(th);
		}
		return 0;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The dimension of the corresponding ID
	 */
	public static int getDimensionResource(int id)
	{
		try
		{
			if(RESOURCES != null)
			{
				return RESOURCES.getDimensionPixelSize(id);
			}
		}
		catch(Throwable th)
		{
			Environment.logError(th);
		}
		return 0;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The drawable of the corresponding ID
	 */
	public static Drawable getDrawableResource(int id)
	{
		try
		{
			if(RESOURCES != null)
			{
				return RESOURCES.getDrawable(id);
			}
		}
		catch(Throwable th)
		{
			Environment.logError(th);
		}
		return null;
	}
	
	/**
	 * @param id
	 *   The ID of the resource
	 * @return The drawable of the corresponding ID adjusted for the current device screen density
	 */
	public static Drawable getDrawableResourceForThisDeviceDensity(int id)
	{
		return RESOURCES != null ? RESOURCES.getDrawableForDensity(id, RESOURCES.getDisplayMetrics().densityDpi) : null;
	}
	
	/**
	 * Loads an image into the specified {@link View} with an image decode density of 240 DPI. If an image with higher density
	 * is needed, then use {@link ActivityBase#loadImageInto(String, View, int)} instead.
	 * 
	 * @param path
	 *   The path of the image to be loaded at the specify {@link View}
	 * @param image
	 *   The {@link View} in which we will load the image
	 */
    public void loadImageInto(String path, View image)
    {
    	imageLoader.loadImageInto(path, image, DisplayMetrics.DENSITY_HIGH);
    }
    
    /**
	 * Loads an image into the specified {@link View}.
	 * 
	 * @param path
	 *   The path of the image to be loaded at the specify {@link View}
	 * @param image
	 *   The {@link View} in which we will load the image
	 * @param displayDecodeDensity
	 *   The screen density to be used when decoding the image.
	 */
    public void loadImageInto(String path, View image, int displayDecodeDensity)
    {
    	imageLoader.loadImageInto(path, image, displayDecodeDensity);
    }
    
    /**
	 * Loads an image into the specified {@link View}.
	 * 
	 * @param path
	 *   The path of the image to be loaded at the specify {@link View}
	 * @param image
	 *   The {@link View} in which we will load the image
	 * @param displayDecodeDensity
	 *   The screen density to be used when decoding the image.
	 * @param defaultImageResourceId
	 *   The id of the image to be used if the download of the given path failed.
	 */
    public void loadImageInto(String path, View image, int displayDecodeDensity, int defaultImageResourceId)
    {
    	imageLoader.loadImageInto(path, image, displayDecodeDensity, defaultImageResourceId);
    }
}
