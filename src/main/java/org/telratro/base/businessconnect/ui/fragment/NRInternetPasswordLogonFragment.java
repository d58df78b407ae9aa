/*
 * Runs the password-only step of a simplified logon. The user types an internet password, which is
 * sent with a token read from secure preferences to SLSimplifiedLogonManager. The result comes
 * back through responseReceived, which launches mobile banking with the returned session ID, shows
 * an inline error, or switches to the full-credentials logon selector. The fragment also listens
 * to two NRGeneralAlertView dialogs, forgotten details and unsave card access number, which
 * onDialogPositiveClick tells apart by alert view ID. setIsFirstLogin must be called before the
 * view is built, because onCreateView reads the flag only once.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ApplicationBase;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class NRInternetPasswordLogonFragment extends Fragment implements NRGeneralAlertView.SimplifiedLogonDialogListener, SLSimplifiedLogonManager.SimplifiedLogonResponseListener  {

	private static final String TAG = NRInternetPasswordLogonFragment.class.getSimpleName();

	private TextView mMessageTextView;
	private TextView mForgotDetailsTextView;
	private TextView mEnterInternetPwdTextView;
	/**
	 * Acts as the unsave link in normal mode and as a Cancel button in first-logon mode; its
	 * current label decides what a tap does.
	 */
	private TextView mUnsaveCardAccessNoTextView;
	private EditText mInternetPasswordEditText;
	/**
	 * Read only in onCreateView, so changing it after the view exists has no visible effect until
	 * the view is created again.
	 */
	private boolean mIsFirstLogon;
	private ShelfMenuBaseActivity mCurrentBCActivity;
	/**
	 * Holds the data of a GO_DIRECT_TO_MOBILE_BANKING response until gotoMobileBanking passes it
	 * on.
	 */
	private String mSessionIDString;
	/** Delay before opening the soft input keyboard. */
	private long mSoftKeyInputOpenDelay = 500;
	protected InputMethodManager mInputMethodManager;

	protected boolean mAmIOnTop;

	/**
	 * Switches the busy indicator on after a delay during deregistration; responseReceived removes
	 * it, so a response that arrives within 300 ms stops the indicator from appearing after it was
	 * already turned off.
	 */
	private final Handler mWaitHandler = new Handler(Looper.getMainLooper());
	private final Runnable mEnableWaitRunnable = new Runnable() {

		@Override
		public void run() {
			ActivityBase.enableWait(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Created only once and kept when the view is created again.
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		View root = inflater.inflate(R.layout.nr_internet_psw_logon_layout, container, false);
		// The host activity must be a ShelfMenuBaseActivity, or this cast throws.
		mCurrentBCActivity = (ShelfMenuBaseActivity)getActivity();
		AnalyticsManager.track(mCurrentBCActivity, "PersonalSimplifiedPassword");

		mMessageTextView = (TextView) root.findViewById(R.id.nr_message);
		mEnterInternetPwdTextView = (TextView) root.findViewById(R.id.nr_enter_internet_pwd_title);

		mForgotDetailsTextView = (TextView) root.findViewById(R.id.nr_tv_forgot_password);
		mForgotDetailsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentBCActivity.closeSoftInputKeyBoard();
				NRGeneralAlertView alertView = new NRGeneralAlertView(mCurrentBCActivity);
				// 3: forgotten details dialog
				alertView.initDialog(NRInternetPasswordLogonFragment.this, NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL, mCurrentBCActivity, false);
				mCurrentBCActivity.showAlertView(alertView);
			}
		});

		mUnsaveCardAccessNoTextView = (TextView) root.findViewById(R.id.nr_tv_unsave);
		mUnsaveCardAccessNoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentBCActivity.closeSoftInputKeyBoard();
				// The label is compared, ignoring case, with the literal "Cancel". In first-logon
				// mode a tap clears the password, shows the forgot link again and restores the
				// unsave label, so the next tap opens the deregister dialog instead.
				if (mUnsaveCardAccessNoTextView.getText().toString().equalsIgnoreCase("Cancel")){
					mInternetPasswordEditText.setText("");
					mEnterInternetPwdTextView.setVisibility(View.GONE);
					mForgotDetailsTextView.setVisibility(View.VISIBLE);
					mUnsaveCardAccessNoTextView.setText(getResources().getString(R.string.unsave_card_access_no));
				}
				else {
					NRGeneralAlertView alertView = new NRGeneralAlertView(mCurrentBCActivity);
					// 8: deregister dialog
					alertView.initDialog(NRInternetPasswordLogonFragment.this, NRGeneralAlertView.NR_DIALOG_UNSAVE_CARD_ACCESS_NO, mCurrentBCActivity, false);
					mCurrentBCActivity.showAlertView(alertView);
				}

			}
		});

		// First logon shows the entry title, turns the unsave link into Cancel and hides the
		// forgot link; otherwise only the hint message is set.
		if (mIsFirstLogon) {
			mEnterInternetPwdTextView.setVisibility(View.VISIBLE);
			mUnsaveCardAccessNoTextView.setText(getResources().getString(R.string.Cancel));
			mForgotDetailsTextView.setVisibility(View.GONE);
		} else {
			mMessageTextView.setText(getResources().getString(R.string.sl_internet_password_hint));
		}

		mInternetPasswordEditText = (EditText) root.findViewById(R.id.nr_internet_password_edittext);

		mCurrentBCActivity.closeSoftInputKeyBoard();
		mInternetPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Send IME action starts a logon; other editor actions are ignored here.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					logonWithInternetPassword();
				}
				return false; // pass on to other listeners.
			}
		});

		return root;
	}

	/**
	 * Sends a request only when the field is not blank and a connection is available; otherwise it
	 * shows a message and sends nothing.
	 */
	private void logonWithInternetPassword() {

		String strInternetPwd = mInternetPasswordEditText.getText().toString();

		if (Utils.isEmptyString(strInternetPwd)) {
			// The field name is formatted into the blank-field string, for example giving an error
			// that names "Internet Password".
			String msg = String.format(getResources().getString(R.string.sl_1_field_blank), "Internet Password");
			mCurrentBCActivity.showErrorMessage(msg, false);
		} else {
			if (BCActivityBase.isInternetConnectionAvailable()) {
				Environment.logDebug(TAG, "submit quick logon with internet password only");
				// The token was saved under SLKEY_SIMPLIFIED_LOGON_TOKEN and is sent together with
				// the typed password.
				String token = ActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");
				SLSimplifiedLogonManager logonManager = new SLSimplifiedLogonManager(mCurrentBCActivity);
				logonManager.logonWithPassword(strInternetPwd, token, this);
				// Unlike deregistration, the indicator is enabled at once; responseReceived
				// switches it off.
				ActivityBase.enableWait(true);
			} else {
				String message = getResources().getString(R.string.sl_err_01_no_internet);
				// Both buttons of the offline popup only hide it, so the user stays on the
				// password screen.
				mCurrentBCActivity.showPopupMessageNotification(message, new NRGeneralAlertView.SimplifiedLogonDialogListener() {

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
		}
	}

	/**
	 * Must run before onCreateView to take effect.
	 */
	public void setIsFirstLogin(boolean isFirstLogin) {
		mIsFirstLogon = isFirstLogin;
	}

	/**
	 * Hides the dialog first, then acts only on NRGeneralAlertView dialogs, chosen by their alert
	 * view ID.
	 */
	@Override
	public void onDialogPositiveClick(UserInteractionAwareView dialog) {
		dialog.hide();
		
		if (dialog instanceof NRGeneralAlertView) {
			NRGeneralAlertView alertView = (NRGeneralAlertView) dialog;
			int dialogID = ((NRGeneralAlertView) dialog).getAlertViewID();
			if (alertView.getAlertViewID() == NRGeneralAlertView.NR_DIALOG_UNSAVE_CARD_ACCESS_NO) {
				if (BCActivityBase.isInternetConnectionAvailable()) {
					String token = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");
					// The saved user ID is cleared and preferences are saved before the server
					// call, so the ID is removed even if deregistration later fails.
					ActivityBase.setSecurePreference("BB_KEY_USER_ID", null);
					ActivityBase.savePreferences();
					// With a token, deregistration goes to the server, and the DEREGISTER_SUC
					// response clears local storage. Without a token, local storage is cleared and
					// the selector opens at once.
					if (token != null) {
						SLSimplifiedLogonManager logonManager = new SLSimplifiedLogonManager(mCurrentBCActivity);
						logonManager.deregisterLogonWithSecurityNumber(token, this);
						
						mWaitHandler.postDelayed(mEnableWaitRunnable, 300);
					} else {
						mCurrentBCActivity.clearLocalSLStorage();
						gotoAllCredentialsLogon();
					}
				} else {
					String message = getResources().getString(R.string.sl_err_01_no_internet);
					mCurrentBCActivity.showPopupMessageNotification(message, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
	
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
			} else if (dialogID == NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL) {
				ApplicationBase applicationContext = (ApplicationBase) mCurrentBCActivity.getApplicationContext();
				String mobileWebsiteUrl = Config.get("kFForgottenPwdURL");
				AppInternalLinkage.handleLink(mobileWebsiteUrl);			 
			}
		}
	}

	/**
	 * For both dialogs the negative button only hides the dialog.
	 */
	@Override
	public void onDialogNegativeClick(UserInteractionAwareView dialog) {
		dialog.hide();
	}

	/**
	 * Cancels any pending delayed wait and switches the indicator off before acting, so every
	 * response ends the busy state. Actions not listed in the switch do nothing.
	 */
	@Override
	public void responseReceived(SLSimplifiedLogonManager.FOLLOWING_ACTION action, String data,
			SLSimplifiedLogonManager.ErrorForUI error) {
		Environment.logDebug(TAG, "Action = " + action + ", error = " + error);
		mWaitHandler.removeCallbacks(mEnableWaitRunnable);
		ActivityBase.enableWait(false);

		switch (action) {
		case GO_DIRECT_TO_MOBILE_BANKING:
			mSessionIDString = data;
			gotoMobileBanking();
			break;
		case HANDLE_ERROR:
		case SHOW_INLINE_ERROR_MSG:
			// Both error actions clear the typed password before showing the error's message.
			mInternetPasswordEditText.setText("");
			mCurrentBCActivity.showErrorMessage(error.errorMessage, true);
			break;
		case SHOW_ALL_CREDENTIALS_LOGON:
			// Here data is the message text, and either button leads to the full-credentials
			// logon.
			mCurrentBCActivity.showPopupMessageNotification(data, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
				
				@Override
				public void onDialogPositiveClick(UserInteractionAwareView dialog) {
					gotoAllCredentialsLogon();
				}
				
				@Override
				public void onDialogNegativeClick(UserInteractionAwareView dialog) {
					gotoAllCredentialsLogon();
				}
			});
			break;
		case DEREGISTER_SUC:
			mCurrentBCActivity.clearLocalSLStorage();
			gotoAllCredentialsLogon();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces this fragment with the logon selector through the host activity.
	 */
	private void gotoAllCredentialsLogon() {
		mCurrentBCActivity.switchFragment("FRAGMENT_LOGIN_SELECTOR");
	}
	
	/**
	 * Progress is only logged; nothing in the UI changes.
	 */
	@Override
	public void responseProgress(String message, int read, int total) {
		Environment.logDebug(TAG, "responseProgress:" + message);
	}

	private void gotoMobileBanking() {
		mCurrentBCActivity.launchMobileBanking(mSessionIDString, true);
	}
}
