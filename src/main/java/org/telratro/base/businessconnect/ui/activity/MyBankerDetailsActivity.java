/*
 * Lets the user view, add, edit and delete a single banker contact (name, email, phone) kept in
 * secure preferences under banker_name, banker_email and banker_phone_no, plus the flag
 * is_banker_details_exists. getContentLayout picks either the read-only layout or the edit form
 * from that flag and mIsInEditDetailsMode, records its choice in mIsBankerDetailsExists, and
 * schedules setupEventHandlers to wire the new buttons. Every mode switch follows the same order:
 * change mIsInEditDetailsMode, clear activityContent, inflate getContentLayout(), then fill the
 * views with populateBankerDetails. When opened from the first-time flow, saving or skipping ends
 * the screen with RESULT_OK instead of returning to the read-only view.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class MyBankerDetailsActivity extends BCActivityBase {
	/**
	 * Set only in getContentLayout: true when the read-only layout was chosen, false when the edit
	 * form was; populateBankerDetails and setupEventHandlers branch on it to know which view IDs
	 * exist in the current content.
	 */
	private boolean mIsBankerDetailsExists = false;
	/**
	 * True while an existing contact is being edited; it forces getContentLayout to return the
	 * edit form even when details are stored, and makes back and Cancel return to the read-only
	 * view instead of closing.
	 */
	private boolean mIsInEditDetailsMode = false;
	/**
	 * These three are looked up only in setupEditBankerDetailsUI, so they point at the most
	 * recently inflated edit form, which saveBankerDetails reads.
	 */
	private EditText mContactNameEditText;
	private EditText mContactEmailEditText;
	private EditText mContactPhoneNoEditText;
	/**
	 * Taken from the routed_from_ftue_screen string extra; it changes the button labels and intro
	 * text, and makes save and skip finish with RESULT_OK.
	 */
	private boolean mIsRoutedFromFTUEScreen = false;

	/**
	 * One listener shared by both layouts, dispatching on the clicked view's ID;
	 * setupEventHandlers and populateBankerDetails attach it to whichever buttons the current
	 * layout has.
	 */
	private View.OnClickListener mMyBankerDetailsItemsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.import_contacts_button) {
				// TODO: Handler to be implemented for this
				Toast.makeText(CURRENT_ACTIVITY, "Handler for Import Contacts!",
						Toast.LENGTH_LONG).show();
			} else if(v.getId() == R.id.skip_now_button) {
				Button skipNowButton = (Button) v;
				
				// The same button reads Cancel normally and Skip in the first-time flow, so its
				// label decides the action: any label other than Cancel ends the screen with
				// RESULT_OK.
				if(!skipNowButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.Cancel))) {
					launchHomeScreen();
				} else {
					if(!mIsInEditDetailsMode)
						MyBankerDetailsActivity.this.finish();
					else {
						// Edit mode must be cleared before inflating so that getContentLayout
						// picks the read-only layout again.
						mIsInEditDetailsMode = false;
						activityContent.removeAllViews();
						activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));
						populateBankerDetails();
					}
				}
				
			} else if(v.getId() == R.id.save_details_button) {
				// Edit mode is cleared before saving so the re-inflation inside saveBankerDetails
				// yields the read-only layout, and so populateBankerDetails does not overwrite the
				// form fields with the old stored values when validation fails.
				boolean wasInEditDetailsMode = mIsInEditDetailsMode;
				mIsInEditDetailsMode = false;
				saveBankerDetails();
				if(!mIsRoutedFromFTUEScreen)
					populateBankerDetails();
				// The edit form is still shown when the details were not saved.
				if(!mIsBankerDetailsExists)
					mIsInEditDetailsMode = wasInEditDetailsMode;
			} else if(v.getId() == R.id.call_my_banker_layout) {
				// Dials or emails using the text currently shown in the read-only view, which
				// populateBankerDetails filled from preferences.
				String myBankerContactNo = ((TextView)findViewById(R.id.my_banker_contact_no_tv)).getText().toString();
				AppInternalLinkage.handleLink(AppInternalLinkage.getDialLinkage(myBankerContactNo));
			} else if(v.getId() == R.id.email_my_banker_layout) {
				String myBankerEmailId = ((TextView)findViewById(R.id.my_banker_email_id_tv)).getText().toString();
				AppInternalLinkage.handleLink(AppInternalLinkage.getEmailLinkage(myBankerEmailId));
			} else if(v.getId() == R.id.edit_details_button) {
				// Setting edit mode first makes getContentLayout return the edit form;
				// setupEditBankerDetailsUI then binds the new EditTexts and fills them with the
				// stored values.
				mIsInEditDetailsMode = true;
				activityContent.removeAllViews();
				activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));
				
				if(mIsInEditDetailsMode) {
					setupEditBankerDetailsUI();
				}
			} else if(v.getId() == R.id.delete_banker_button) {
				// Confirming clears every stored field and closes the screen, so the next visit
				// opens the edit form.
				showPopupMessageSelection(
						"",
						getResources().getString(R.string.delete_banker_confirm_msg),
						"",
						getResources().getString(R.string.Cancel), 
						new NRGeneralAlertView.SimplifiedLogonDialogListener() {
							
							@Override
							public void onDialogPositiveClick(UserInteractionAwareView uiav) {
								uiav.hide();
								clearBankerDetails();
								finish();
							}
							
							@Override
							public void onDialogNegativeClick(UserInteractionAwareView uiav) {
								uiav.hide();
							}
				});
			}
		}
	};
	
	@Override
	protected void onViewCreate(Bundle savedInstanceState) {		
		super.onViewCreate(savedInstanceState);
		
		try {
			// parseBoolean yields true only for "true" in any letter case; a missing extra gives
			// null and therefore false.
			mIsRoutedFromFTUEScreen = Boolean.parseBoolean(getIntent().getStringExtra("routed_from_ftue_screen"));
		} catch (Exception e) {
			mIsRoutedFromFTUEScreen = false;
		}
		
		setScreenTitle(getResources().getString(R.string.my_banker_details));
		
		ViewGroup footerViewGroup = (ViewGroup) findViewById(R.id.footer);
		new ProductsFooterManager(CURRENT_ACTIVITY, footerViewGroup);
		
		// mIsBankerDetailsExists is assigned only in getContentLayout, so this branch relies on
		// the layout having been chosen before this point.
		if(mIsBankerDetailsExists) {
			populateBankerDetails();
		} else {		
			setupEditBankerDetailsUI();
		}
	}
	
	/**
	 * Triggers the Tag Manager Tracking.
	 * @param trackingTag tracking label.
	 */
	private void triggerTracking(String trackingTag) {
		AnalyticsManager.track(
                CURRENT_ACTIVITY,
				trackingTag);
	}
	
	/**
	 * Must run after the edit form is in activityContent, since it finds the fields by ID;
	 * populateBankerDetails fills them only while edit mode is on.
	 */
	private void setupEditBankerDetailsUI() {
		mContactNameEditText = (EditText)findViewById(R.id.contact_name);
		mContactEmailEditText = (EditText)findViewById(R.id.contact_email);
		mContactPhoneNoEditText = (EditText)findViewById(R.id.contact_phone_number);
		
		populateBankerDetails();
	}
	
	@Override
	protected int getContentLayout() {	
		int layoutContent;
		
		// Any stored value other than "false" (case ignored) counts as existing details, so the
		// default "false" opens the edit form on a first visit.
		String isBankerDetailsExists = ActivityBase.getDefaultSecurePreference(
					"is_banker_details_exists",
                	"false");
		
		if(!isBankerDetailsExists.equalsIgnoreCase("false")
				&& !mIsInEditDetailsMode) {
			mIsBankerDetailsExists = true;
			layoutContent = R.layout.my_banker_details_layout;
			
			triggerTracking("MyBankerDetailsView");
		} else {
			mIsBankerDetailsExists = false;
			layoutContent = R.layout.edit_my_banker_details_layout;
			
			triggerTracking("MyBankerDetailsAddEdit");
		}
		
		// setupEventHandlers() is deferred to the next cycle.
		Handler handler = new Handler();
		// The returned layout is inflated and added by the caller only after this method returns,
		// so its buttons cannot be found yet; each call posts its own setup, which binds the
		// listener to the freshly inflated views.
		handler.postDelayed(new Runnable() {
			public void run() {
				setupEventHandlers();
			}
		}, 100);
		
		return layoutContent;
	}
	
	protected void setupEventHandlers() {	
		if(mIsBankerDetailsExists) {
			findViewById(R.id.call_my_banker_layout).setOnClickListener(mMyBankerDetailsItemsClickListener);
			findViewById(R.id.email_my_banker_layout).setOnClickListener(mMyBankerDetailsItemsClickListener);
			findViewById(R.id.edit_details_button).setOnClickListener(mMyBankerDetailsItemsClickListener);
			findViewById(R.id.delete_banker_button).setOnClickListener(mMyBankerDetailsItemsClickListener);
		} else {
			findViewById(R.id.import_contacts_button).setOnClickListener(mMyBankerDetailsItemsClickListener);
			Button skipButton = (Button)findViewById(R.id.skip_now_button);
			Button saveDetailButton = (Button)findViewById(R.id.save_details_button);
			
			if(mIsRoutedFromFTUEScreen) {
				skipButton.setText(getResources().getString(R.string.skip));
				
				((TextView)findViewById(R.id.my_banker_screen_intro_tv)).setText(getResources()
						.getString(R.string.my_banker_details_first_time_intro));
				
				saveDetailButton.setText(getResources().getString(R.string.save_and_continue));
			} 
			
			skipButton.setOnClickListener(mMyBankerDetailsItemsClickListener);			
			findViewById(R.id.save_details_button).setOnClickListener(mMyBankerDetailsItemsClickListener);
		}
	}
	
	/**
	 * Empty strings are the defaults, so an unset key behaves like an empty value below.
	 */
	private void populateBankerDetails() {
		String myBankerName = ActivityBase.getDefaultSecurePreference(
				"banker_name",
                "");
		
		String myBankerEmailId = ActivityBase.getDefaultSecurePreference(
				"banker_email",
                "");
		
		String myBankerPhoneNo = ActivityBase.getDefaultSecurePreference(
				"banker_phone_no",
                "");
		
		// In edit mode the stored values are copied into the form; otherwise they are shown only
		// when the read-only layout is present.
		if(mIsInEditDetailsMode) {
			mContactNameEditText.setText(myBankerName);
			mContactEmailEditText.setText(myBankerEmailId);
			mContactPhoneNoEditText.setText(myBankerPhoneNo);
		} else if (mIsBankerDetailsExists){		
			if(myBankerName != null && myBankerName.length() > 0) {
				((TextView)findViewById(R.id.my_banker_name_tv)).setText(myBankerName);
			} else {
				// The call row is hidden when either the name or the phone number is empty, since
				// both else branches target call_my_banker_layout.
				findViewById(R.id.call_my_banker_layout).setVisibility(View.GONE);	}
			
			if(myBankerPhoneNo != null && myBankerPhoneNo.length() > 0) {
				((TextView)findViewById(R.id.my_banker_contact_no_tv)).setText(myBankerPhoneNo);
			} else {
				findViewById(R.id.call_my_banker_layout).setVisibility(View.GONE);
			}
	
			if(myBankerEmailId != null && myBankerEmailId.length() > 0) {			
				((TextView)findViewById(R.id.my_banker_email_id_tv)).setText(myBankerEmailId);
			} else {
				findViewById(R.id.email_my_banker_layout).setVisibility(View.GONE);
			}
			
			// Attaches the edit listener right away, without waiting for the 100 ms delayed
			// setupEventHandlers.
			findViewById(R.id.edit_details_button).setOnClickListener(mMyBankerDetailsItemsClickListener);
		}
	}
	
	private void showErrorMessage(String errorMessage) {
		showPopupMessageNotification(
				errorMessage, 
				new NRGeneralAlertView.SimplifiedLogonDialogListener() {					
					@Override
					public void onDialogPositiveClick(UserInteractionAwareView dialog) {
						dialog.hide();			
					}
					
					@Override
					public void onDialogNegativeClick(UserInteractionAwareView dialog) {
						dialog.hide();			
					}
				});
	}
	
	/**
	 * Strips the separator characters, then requires the whole string to match: a leading 0, or 61
	 * with optional + and optional (0), followed by nine digits; or one digit in parentheses
	 * followed by eight digits. Example: "0412345678" is 0 plus nine digits and matches, while
	 * "041234567" has only eight and fails.
	 */
	private boolean isPhoneNumberValid(String phoneNo) {
		String phone = "^(0|(\\+)?61(\\(0\\))?)[0-9]{9}|^(\\([0-9]\\))[0-9]{8}";
		Pattern p = Pattern.compile(phone);
		
		phoneNo = phoneNo.replaceAll("[\\s-#]", "");
	
		Matcher m = p.matcher(phoneNo);
		return m.matches();
	}
	
	/**
	 * Reports RESULT_OK to the starting activity and closes this one; used by the skip button and
	 * by saving in the first-time flow.
	 */
	protected void launchHomeScreen() {
		setResult(RESULT_OK);
		finish();		
	}
	
	/**
	 * Nulls the three contact values and resets the flag to "false" so getContentLayout next
	 * chooses the edit form; savePreferences persists the change.
	 */
	protected void clearBankerDetails() {
		ActivityBase.setDefaultSecurePreference(
				"banker_name", null);
		ActivityBase.setDefaultSecurePreference(
				"banker_email", null);
		ActivityBase.setDefaultSecurePreference(
				"banker_phone_no", null);
		ActivityBase.setDefaultSecurePreference(
				"is_banker_details_exists", 
				"false");
		ActivityBase.savePreferences();
	}
	
	/**
	 * Same stripping as isPhoneNumberValid, after which the whole string must match Android's
	 * Patterns.EMAIL_ADDRESS.
	 */
	private boolean isEmailIdValid(String emailID) {
		Pattern p = Patterns.EMAIL_ADDRESS;
		
		emailID = emailID.replaceAll("[\\s-#]", "");

		Matcher m = p.matcher(emailID);
		return m.matches();
	}
	
	/**
	 * Requires a name and at least one of phone or email; on failure it shows an error and leaves
	 * the form and stored values unchanged. On success it stores all three fields as typed,
	 * possibly empty, and sets the flag to "true" before re-inflating, so getContentLayout picks
	 * the read-only layout.
	 */
	protected void saveBankerDetails() {
		if (mContactNameEditText.getText().toString().length() < 1) {
			showErrorMessage(getResources().getString(R.string.error_banker_phone_or_emailid_missing));
		} else if (mContactPhoneNoEditText.getText().toString().length() <= 0
				&& mContactEmailEditText.getText().toString().length() <= 0) {
			showErrorMessage(getResources().getString(R.string.error_banker_phone_or_emailid_missing));
		} else {
			ActivityBase.setDefaultSecurePreference(
					"banker_name",
					mContactNameEditText.getText().toString());
			ActivityBase.setDefaultSecurePreference(
					"banker_email",
					mContactEmailEditText.getText().toString());
			ActivityBase.setDefaultSecurePreference(
					"banker_phone_no",
					mContactPhoneNoEditText.getText().toString());
			ActivityBase.setDefaultSecurePreference(
					"is_banker_details_exists",
					"true");
			ActivityBase.savePreferences();
			
			if(!mIsRoutedFromFTUEScreen) {
				activityContent.removeAllViews();
				activityContent.addView(ActivityBase.inflater.inflate(getContentLayout(),
						activityContent, false));
			} else {
				launchHomeScreen();
			}
		}
	}
	
	@Override
	protected boolean onViewBackPressed() {
		boolean handled;
		
		// Back from edit mode returns to the read-only view and reports the press as handled;
		// otherwise the base class decides.
		if(mIsInEditDetailsMode){
			mIsInEditDetailsMode = false;
			activityContent.removeAllViews();
			activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));
			populateBankerDetails();
			handled = true;
		} else {
			handled = super.onViewBackPressed();
		}
		
		return handled;
	}
	
	@Override
	protected void setUpTitleBar() {
        super.setUpTitleBar();

        // Back button
        titleBarManager.setBackButton(R.drawable.arrow_left_dark, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// Closing any virtual keyboard  which might be open.
            	closeSoftInputKeyBoard();
            	
            	// Mirrors onViewBackPressed after closing the keyboard, except that outside edit
            	// mode it finishes directly instead of deferring to the base class.
            	if(mIsInEditDetailsMode) {
            		mIsInEditDetailsMode = false;
            		activityContent.removeAllViews();
					activityContent.addView(inflater.inflate(getContentLayout(), activityContent, false));
            		populateBankerDetails();
            	} else {
                    finish();
            	}
            }
        });
    }
	
	@Override
	protected void onViewRestart() {
	}
	@Override
	protected void onViewResume() {
	}
	@Override
	protected void onViewStart() {
	}
	@Override
	protected void onViewPause() {
	}
	@Override
	protected void onViewStop() {
	}
	@Override
	protected void onViewDestroy() {
	}

	@Override
	protected void onViewNewIntent(Intent intent) {
	}
	
	@Override
	protected void onViewLowMemory() {
	}
	
	@Override
	protected void onViewResumeFragments() {
	}
}
