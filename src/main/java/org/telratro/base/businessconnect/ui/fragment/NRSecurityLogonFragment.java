/*
 * Lets the user log on with a short numeric security number, typed into a hidden field and shown
 * as a row of placeholder views that fill with asterisks. onCreateView reads the stored digit
 * count and builds the default layout. A full-length entry, the Done key or the OK button sets
 * mSecPwd and calls verifyNewPassword, which sends it with the stored token through
 * SLSimplifiedLogonManager. The reply comes back in responseReceived, which opens banking, shows
 * errors, switches fragment or swaps to the new-number layout. The popup, the unsave dialog and
 * that layout all lead back into verifyNewPassword or the dialog callbacks, while both layouts
 * share mSecPwd, mPwdItemIndex and mIsDelKeyPressed.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorrifen.banking.commons.config.Config;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class NRSecurityLogonFragment extends Fragment implements

NRGeneralAlertView.SimplifiedLogonDialogListener, SLSimplifiedLogonManager.SimplifiedLogonResponseListener {

    /**
     * Fetched once in onCreateView and used by openSoftInputKeyBoard to show the keyboard for a
     * given field.
     */
    protected InputMethodManager mInputMethodManager;

    protected boolean mAmIOnTop;

    private static final String TAG = NRSecurityLogonFragment.class.getName();

    /**
     * Set in onCreateView by casting getActivity(), so the host activity must be a
     * ShelfMenuBaseActivity or that cast throws ClassCastException.
     */
    private ShelfMenuBaseActivity mCurrentBCActivity;

    /**
     * mSecPwd is the number last submitted: verifyNewPassword sends it and saveData stores its
     * length. mSessionIDString holds the data of a successful logon, which gotoMobileBanking
     * passes on.
     */
    private String mSecPwd, mSessionIDString;

    /**
     * Two alternative layouts under viewRoot; each setUp method shows one and hides the other.
     */
    private View vDefaultSecurityLoginLayout, vNewSecurityNoLayout;

    /**
     * Read only when setUpUIForLoginWithSecurityPassword runs, so setIsFirstLogin must be called
     * before the view is created to change the first screen.
     */
    private boolean mIsFirstLogon;

    /**
     * Built on the first call of preparePasswordOptionsWindow and reused afterwards, keeping its
     * listeners.
     */
    private PopupWindow mPopupWindow;

    private TextView mForgotPassword, tvEnterSecurityNoTitle;

    private TextView mUnsaveCardAccessNoTextView;

    private LayoutInflater mLayoutInflater;

    private EditText mNewPasswordEditText;

    private LinearLayout mSetNewPasswordLayout;

    /**
     * onCreateView overwrites this in both of its branches before any placeholder is built.
     */
    private int mSecurityPasswordMaxLength = 6;

    private char mPwdArray[] = null;

    /**
     * One placeholder per digit of the default layout; entry i gets the asterisk once i + 1 digits
     * are typed and goes transparent again when that digit is deleted.
     */
    private TextView[] mPasswordEditText = null;

    /**
     * Field that actually receives the digits; the placeholder row only mirrors its length.
     */
    private EditText mSecurityPasswordEditText = null;

    /**
     * In the new-number layout this is the index of the last placeholder added, and -1 means the
     * row is empty; the delete key listener removes the view at this index.
     */
    private int mPwdItemIndex = 0;

    /**
     * Set by the key listeners when the delete key goes down, so the text watchers that fire for
     * that edit skip adding or marking a placeholder.
     */
    private boolean mIsDelKeyPressed = false;

    /**
     * Kept so a rerun of setUpSecurityPasswordComponents can remove the previous watcher before
     * attaching a new one, instead of stacking watchers on the same field.
     */
    private TextWatcher mSecurityTextWatcher = null;

    /**
     * True from sending the deregister request until responseReceived, and read by the delayed
     * runnable that decides whether to show the wait indicator.
     */
    private boolean mAwaitingDeregisterReply = false;

    /**
     * The first keyboard opening waits 500 ms; after the first run of openSoftInputKeyBoard every
     * later opening waits 100 ms.
     */
    private long mSoftKeyInputOpenDelay = 500;

    /**
     * Attached only to the new-number field, where the number of digits is not fixed, so the row
     * grows as the user types.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        // adds one password item for each typed character
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A deletion has already removed a placeholder in the key listener, so nothing is
            // added here. Example: typing "12" moves mPwdItemIndex from -1 to 0 to 1 and leaves
            // two placeholders.
            if (!mIsDelKeyPressed) {
                View pswItem = mLayoutInflater.inflate(R.layout.nr_secure_psw_item, null);
                mSetNewPasswordLayout.addView(pswItem);
                mPwdItemIndex++;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Root view inflated in onCreateView; every setUp method looks up its children through it, so
     * none may run before onCreateView.
     */
    private View viewRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for inflating placeholder rows and the popup layout later, outside onCreateView.
        mLayoutInflater = inflater;
        mCurrentBCActivity = (ShelfMenuBaseActivity) getActivity();

        AnalyticsManager.track(mCurrentBCActivity, "PersonalSimplifiedPin");

        viewRoot = inflater.inflate(R.layout.nr_security_logon_layout, container, false);
        vDefaultSecurityLoginLayout = viewRoot.findViewById(R.id.default_security_no_layout);
        vNewSecurityNoLayout = viewRoot.findViewById(R.id.new_security_no_layout);
        // Fetched only once; a recreated view keeps the manager already held.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // The value is written by saveData after a successful logon. It is parsed as an int, so a
        // non-numeric value throws NumberFormatException. Example: a stored "5" gives five
        // placeholders; no stored value gives 4.
        String val = ActivityBase.getSecurePreference("SLKEY_SECURITY_NUM_LENGHT");
        if (val != null) {
            mSecurityPasswordMaxLength = Integer.parseInt(val);
        } else {
            mSecurityPasswordMaxLength = 4;
        }
        // Sized here so setUpUIForLoginWithSecurityPassword can fill one entry per digit.
        mPasswordEditText = new TextView[mSecurityPasswordMaxLength];
        setUpUIForLoginWithSecurityPassword();
        return viewRoot;
    }

    /**
     * Shows the default layout and rebuilds it from scratch, so it can be called again from the
     * new-number layout's Cancel button.
     */
    private void setUpUIForLoginWithSecurityPassword() {
        vDefaultSecurityLoginLayout.setVisibility(View.VISIBLE);
        vNewSecurityNoLayout.setVisibility(View.GONE);
        mPwdItemIndex = 0;

        mForgotPassword = (TextView) viewRoot.findViewById(R.id.forgotOrChangedPswTextView);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparePasswordOptionsWindow();
            }
        });

        tvEnterSecurityNoTitle = (TextView) viewRoot.findViewById(R.id.nr_enter_security_no_title);
        mUnsaveCardAccessNoTextView = (TextView) viewRoot.findViewById(R.id.nr_tv_unsave);

        // First-logon variant: no forgot link, the unsave label reads Cancel and the title
        // announces the new logon option.
        if (mIsFirstLogon) {

            mForgotPassword.setVisibility(View.GONE);

            mUnsaveCardAccessNoTextView.setText(getResources().getString(R.string.Cancel));
            mUnsaveCardAccessNoTextView
                    .setContentDescription(getResources().getString(R.string.cancel_security_practise_screen));

            tvEnterSecurityNoTitle.setText(getResources().getString(R.string.sl_you_can_now_logon_with_security_num));
        }
        mUnsaveCardAccessNoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentBCActivity.closeSoftInputKeyBoard();

                // A "Cancel" label means the first-logon variant is on screen, so the click only
                // restores the normal labels and title. Any other label opens the unsave
                // confirmation, whose positive answer is handled in onDialogPositiveClick.
                if (mUnsaveCardAccessNoTextView.getText().toString().equalsIgnoreCase("Cancel")) {
                    mForgotPassword.setVisibility(View.VISIBLE);
                    mUnsaveCardAccessNoTextView.setText(getResources().getString(R.string.unsave_card_access_no));
                    mUnsaveCardAccessNoTextView.setContentDescription(getResources().getString(
                            R.string.unsave_card_access_no_msg));
                    tvEnterSecurityNoTitle.setText(getResources().getString(R.string.enter_security_no));
                } else {

                    NRGeneralAlertView sld = new NRGeneralAlertView(mCurrentBCActivity);
                    // This fragment is passed as listener, so the dialog's buttons come back to
                    // onDialogPositiveClick or onDialogNegativeClick.
                    sld.initDialog(NRSecurityLogonFragment.this, NRGeneralAlertView.NR_DIALOG_UNSAVE_CARD_ACCESS_NO,
                            mCurrentBCActivity, false);

                    mCurrentBCActivity.showAlertView(sld);
                }

            }
        });

        mSecurityPasswordEditText = (EditText) viewRoot.findViewById(R.id.security_password_ET);
        // Must come after the field is found, since it attaches listeners to
        // mSecurityPasswordEditText.
        setUpSecurityPasswordComponents();

        LinearLayout mPasswordLayout = (LinearLayout) viewRoot.findViewById(R.id.sl_password_layout);
        // Clears placeholders from any earlier run so rebuilding does not double the row.
        mPasswordLayout.removeAllViews();

        // Tapping the row moves focus to the hidden field and opens the keyboard, because the
        // placeholders themselves take no input.
        mPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSecurityPasswordEditText.hasFocus()) {
                    mSecurityPasswordEditText.requestFocus();
                }
                openSoftInputKeyBoard(mSecurityPasswordEditText);
            }
        });
        mPwdArray = new char[mSecurityPasswordMaxLength];

        // Each placeholder starts transparent and only gets an asterisk from the text watcher.
        for (int i = 0; i < mSecurityPasswordMaxLength; i++) {
            View pswItem = mLayoutInflater.inflate(R.layout.nr_secure_psw_item, null);
            mPasswordEditText[i] = (TextView) pswItem.findViewById(R.id.pswEditText);
            mPasswordEditText[i].setBackgroundColor(getResources().getColor(R.color.transparent));
            mPasswordLayout.addView(pswItem);
        }
    }

    /**
     * Wires the hidden field in three ways: the Done key submits, the watcher marks placeholders
     * and auto-submits at full length, and the delete key clears the placeholder of the removed
     * digit.
     */
    private void setUpSecurityPasswordComponents() {

        mSecurityPasswordEditText.setFocusableInTouchMode(true);
        mSecurityPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done submits only an entry of exactly mSecurityPasswordMaxLength digits; a
                    // shorter one just reopens the keyboard.
                    if (mSecurityPasswordEditText.getText().toString().length() == mSecurityPasswordMaxLength) {
                        mSecPwd = mSecurityPasswordEditText.getText().toString();
                        verifyNewPassword();
                    } else {
                        openSoftInputKeyBoard(mSecurityPasswordEditText);
                    }

                    handled = true;
                }
                return handled;
            }
        });

        mSecurityPasswordEditText.removeTextChangedListener(mSecurityTextWatcher);
        mSecurityTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The key listener already made the placeholder transparent, so this edit only
                // resets the flag.
                if (mIsDelKeyPressed) {
                    mIsDelKeyPressed = false;
                } else {

                    int securityPswLength = mSecurityPasswordEditText.getText().toString().length();
                    // Marks the placeholder of the last typed digit. Example: with four digits,
                    // typing "37" gives length 2 and puts the asterisk on index 1.
                    if (securityPswLength > 0 && securityPswLength <= mSecurityPasswordMaxLength) {

                        mPasswordEditText[mSecurityPasswordEditText.getText().toString().length() - 1]
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.asterisk));
                    }

                    // At full length the number is submitted after 100 ms. The text is read again
                    // when the runnable runs, not at the moment of the change.
                    if (mSecurityPasswordEditText.getText().toString().length() == mSecurityPasswordMaxLength) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSecPwd = mSecurityPasswordEditText.getText().toString();
                                verifyNewPassword();
                            }
                        }, 100);

                    }
                }
            }
        };
        mSecurityPasswordEditText.addTextChangedListener(mSecurityTextWatcher);

        mSecurityPasswordEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Runs before the field removes the character, so length - 1 is the digit about to
                // go. Example: with "372" the placeholder at index 2 is cleared. Returning false
                // lets the field still perform the delete.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mSecurityPasswordEditText.getText().toString().length() > 0) {
                    if (mSecurityPasswordEditText.getText().toString().length() <= mSecurityPasswordMaxLength) {
                        mPasswordEditText[mSecurityPasswordEditText.getText().toString().length() - 1]
                                .setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    mIsDelKeyPressed = true;
                }
                return false;
            }
        });

    }

    /**
     * Posted to the UI thread because responseReceived calls it. The loop stops at the shorter of
     * the text length and the placeholder count, clears those placeholders and then empties the
     * field; any exception is only logged.
     */
    private void clearSecurityPasswordLayout() {
        mCurrentBCActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < mSecurityPasswordEditText.getText().toString().length()
                            && i < mPasswordEditText.length; i++) {
                        mPasswordEditText[i].setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    // This change reaches the watcher with length 0, so no placeholder is marked
                    // and no submit is scheduled.
                    mSecurityPasswordEditText.setText("");
                } catch (Exception e) {
                    Environment.logError("Exception while clearing the security number field");
                }
            }
        });
    }

    /**
     * Takes effect on the next run of setUpUIForLoginWithSecurityPassword; the new-number layout's
     * Cancel button sets it back to false.
     */
    public void setIsFirstLogin(boolean isFirstLogin) {
        mIsFirstLogon = isFirstLogin;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the keyboard closed when the fragment comes back; it opens again only through the
        // row tap or a Done with too few digits.
        mCurrentBCActivity.closeSoftInputKeyBoard();
    }

    /**
     * Switches to the layout for entering a number of any length, reached from the popup's
     * changed-number option or a CHANGE_SECURITY_NUM_LENGTH reply. -1 marks an empty placeholder
     * row.
     */
    private void setUpUIForLoginWithNewSecurityPassword() {
        vDefaultSecurityLoginLayout.setVisibility(View.GONE);
        vNewSecurityNoLayout.setVisibility(View.VISIBLE);
        mPwdItemIndex = -1;

        mSetNewPasswordLayout = (LinearLayout) viewRoot.findViewById(R.id.nr_new_password_layout);

        // Runs after mSetNewPasswordLayout is assigned, since resetNewSecurityNumber does nothing
        // while that field is null.
        resetNewSecurityNumber();
        Button mOkSetNewPswButton = (Button) viewRoot.findViewById(R.id.nr_okNewPswButton);
        mOkSetNewPswButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentBCActivity.closeSoftInputKeyBoard();
                // OK submits whatever has been typed with no length check, unlike the Done key
                // below.
                mSecPwd = mNewPasswordEditText.getText().toString();
                verifyNewPassword();
            }
        });

        Button mCanceSetNewPswButton = (Button) viewRoot.findViewById(R.id.nr_cancelNewPswButton);
        mCanceSetNewPswButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves the first-logon variant and rebuilds the default layout.
                setIsFirstLogin(false);
                mCurrentBCActivity.closeSoftInputKeyBoard();
                setUpUIForLoginWithSecurityPassword();
            }
        });

        mNewPasswordEditText = (EditText) viewRoot.findViewById(R.id.newPswEditText);
        mNewPasswordEditText.setFocusableInTouchMode(true);

        mSetNewPasswordLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                openSoftInputKeyBoard(mNewPasswordEditText);
                return false;
            }
        });

        mNewPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done needs at least four characters; with fewer it only reopens the
                    // keyboard.
                    if (mNewPasswordEditText.getText().toString().length() > 3) {
                        mSecPwd = mNewPasswordEditText.getText().toString();
                        verifyNewPassword();
                    } else {
                        openSoftInputKeyBoard(mNewPasswordEditText);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The watcher is detached while the field is cleared, so the clearing adds no placeholder.
        // It is attached again afterwards so repeated calls leave just one.
        mNewPasswordEditText.removeTextChangedListener(mTextWatcher);
        if (mNewPasswordEditText != null) {
            mNewPasswordEditText.setText("");
        }
        mNewPasswordEditText.addTextChangedListener(mTextWatcher);

        mNewPasswordEditText.setOnKeyListener(new OnKeyListener() {

            // Upper bound for the placeholder index on delete; it is used only inside this
            // listener.
            private int mNewPasswordMaxLength = 6;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Delete removes the placeholder at mPwdItemIndex and steps the index back, with
                // the index capped at 5 first. Example: after three characters the index is 2, so
                // delete removes view 2 and leaves 1. Any other key clears the flag so the next
                // change adds a view.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mIsDelKeyPressed = true;
                    if (mPwdItemIndex >= mNewPasswordMaxLength) {
                        mPwdItemIndex = mNewPasswordMaxLength - 1;
                    }
                    mIsDelKeyPressed = true;
                    if (mPwdItemIndex >= 0) {
                        Environment.logInfo("Step 1 - Deleting items and item Index is: " + mPwdItemIndex);
                        try {
                            mSetNewPasswordLayout.removeViewAt(mPwdItemIndex);
                            mSetNewPasswordLayout.invalidate();
                            Environment.logInfo("Step 2 - Deleting items and item Index is: " + mPwdItemIndex);
                            mPwdItemIndex--;
                        } catch (Exception e) {
                            Environment.logInfo("Exception while deleting password items: " + e.toString());
                        }
                    }
                } else {
                    mIsDelKeyPressed = false;
                }
                return false;
            }
        });

        // Detaches the first placeholder of the default layout from focus and key handling while
        // the new-number layout is shown.
        mPasswordEditText[0].clearFocus();
        mPasswordEditText[0].setOnKeyListener(null);
        mPasswordEditText[0].addTextChangedListener(null);
    }

    /**
     * Posts to a Handler made on the calling thread. After the delay it focuses the view and asks
     * for the keyboard with SHOW_IMPLICIT, and it shortens the delay for every later call.
     */
    private void openSoftInputKeyBoard(final View view) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                mSoftKeyInputOpenDelay = 100;
            }
        }, mSoftKeyInputOpenDelay);
    }

    /**
     * Clears the new-number field and then removes all placeholders. Because the removal comes
     * after the text change, any placeholder added by that change is removed as well. Does nothing
     * until the new-number layout has been set up.
     */
    private void resetNewSecurityNumber() {

        if (mSetNewPasswordLayout != null) {
            if (mNewPasswordEditText != null) {
                mNewPasswordEditText.setText("");
            }
            mSetNewPasswordLayout.removeAllViews();
            mSetNewPasswordLayout.invalidate();
            mPwdItemIndex = -1;
        }
    }

    // Verify the given security password by logging on with it
    protected void verifyNewPassword() {
        // The keyboard is closed in every case, even when no request is sent.
        mCurrentBCActivity.closeSoftInputKeyBoard();

        // With a connection, the number and the stored token go out with this fragment as
        // listener, so the reply arrives in responseReceived. The wait indicator is switched on
        // after the call and switched off in responseReceived.
        if (BCActivityBase.isInternetConnectionAvailable()) {
            String token = ActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");

            SLSimplifiedLogonManager slm = new SLSimplifiedLogonManager(mCurrentBCActivity);
            slm.logonWithSecurityNumber(mSecPwd, token, NRSecurityLogonFragment.this);
            ActivityBase.enableWait(true);
        } else {

            // Without a connection nothing is sent, and both buttons of the notice only hide it.
            mCurrentBCActivity.showPopupMessageNotification(getResources().getString(R.string.sl_err_01_no_internet),
                    new NRGeneralAlertView.SimplifiedLogonDialogListener() {

                        @Override
                        public void onDialogPositiveClick(UserInteractionAwareView v) {
                            v.hide();
                        }

                        @Override
                        public void onDialogNegativeClick(UserInteractionAwareView v) {
                            v.hide();
                        }
                    });
        }

    }

    /**
     * Prepare and show up forget password layout
     */
    @SuppressLint("NewApi")
    private void preparePasswordOptionsWindow() {
        // The popup opens only while some view in the activity has focus; otherwise the click does
        // nothing.
        View view = getActivity().getCurrentFocus();
        if (view != null) {

            mCurrentBCActivity.closeSoftInputKeyBoard();
            // The popup and its listeners are built once, and later clicks only show it again.
            if (mPopupWindow == null) {
                View layoutOfPopup = mLayoutInflater.inflate(R.layout.forgot_password_popup, null);
                mPopupWindow = new PopupWindow(layoutOfPopup, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

                mPopupWindow.setContentView(layoutOfPopup);

                DisplayMetrics metrics = this.getActivity().getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                mPopupWindow.setWidth(width);

                mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
                // Outside touches reach the interceptor as ACTION_OUTSIDE and dismiss the popup.
                // Returning false lets the window handle every event as usual.
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            mPopupWindow.dismiss();
                        }
                        return false;
                    }
                });

                layoutOfPopup.findViewById(R.id.forgotPasswordView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();

                        NRGeneralAlertView sld = new NRGeneralAlertView(mCurrentBCActivity);
                        sld.initDialog(NRSecurityLogonFragment.this, NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL,
                                mCurrentBCActivity, false);
                        mCurrentBCActivity.showAlertView(sld);

                    }
                });

                // Changed-number option: leaves the default layout for the one that accepts a
                // number of any length.
                layoutOfPopup.findViewById(R.id.changedSecurityNoView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        setUpUIForLoginWithNewSecurityPassword();

                    }
                });

            }

            // Anchored below the forgot link and moved up 30 pixels.
            mPopupWindow.showAsDropDown(mForgotPassword, 0, -30);

            // Moves focus into the popup 200 ms after showing it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.getContentView().requestFocus();
                }
            }, 200);

        }
    }

    /**
     * Every dialog is hidden first. Unsave starts deregistration or, with no token, goes straight
     * to the logon selector. Forgot opens the configured page, and other dialog IDs need nothing
     * more.
     */
    @Override
    public void onDialogPositiveClick(UserInteractionAwareView uiav) {
        uiav.hide();

        if (uiav instanceof NRGeneralAlertView) {

            NRGeneralAlertView slg = (NRGeneralAlertView) uiav;
            // Same value as slg.getAlertViewID(), which the first branch tests directly.
            int dialogID = ((NRGeneralAlertView) uiav).getAlertViewID();
            if (slg.getAlertViewID() == NRGeneralAlertView.NR_DIALOG_UNSAVE_CARD_ACCESS_NO) {

                if (BCActivityBase.isInternetConnectionAvailable()) {
                    String token = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");

                    // The stored user ID is cleared and saved before the request is sent, whatever
                    // its later outcome.
                    ActivityBase.setSecurePreference("BB_KEY_USER_ID", null);
                    ActivityBase.savePreferences();

                    // With no token there is nothing to deregister, so local storage is cleared
                    // and the selector is shown at once.
                    if (token != null) {
                        SLSimplifiedLogonManager slm = new SLSimplifiedLogonManager(mCurrentBCActivity);
                        // Set before the request, so a reply within 300 ms clears it and the
                        // delayed runnable shows no wait indicator.
                        mAwaitingDeregisterReply = true;
                        slm.deregisterLogonWithSecurityNumber(token, NRSecurityLogonFragment.this);
                        // The wait indicator appears 300 ms after the request starts unless the
                        // reply has already arrived; responseReceived hides it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAwaitingDeregisterReply) {
                                    ActivityBase.enableWait(true);
                                }
                            }
                        }, 300);
                    } else {
                        mCurrentBCActivity.clearLocalSLStorage();
                        gotoAllCredentialsLogon();
                    }
                } else {
                    mCurrentBCActivity.showPopupMessageNotification(getResources().getString(R.string.sl_err_01_no_internet),
                            new NRGeneralAlertView.SimplifiedLogonDialogListener() {

                                @Override
                                public void onDialogPositiveClick(UserInteractionAwareView v) {
                                    v.hide();
                                }

                                @Override
                                public void onDialogNegativeClick(UserInteractionAwareView v) {
                                    v.hide();
                                }
                            });
                }

            } else if (dialogID == NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL) {

                // Opens the address stored under the config key through the app's internal link
                // handling.
                String mobileWebsiteUrl = Config.get("kFForgottenPwdURL");
                AppInternalLinkage.handleLink(mobileWebsiteUrl);
            }

        }
    }

    /**
     * The negative button only hides the dialog, whichever dialog it is.
     */
    @Override
    public void onDialogNegativeClick(UserInteractionAwareView uiav) {
        uiav.hide();
    }

    /**
     * Handles replies to both the logon and the deregister requests, switching on the action
     * chosen by SLSimplifiedLogonManager.
     */
    @Override
    public void responseReceived(SLSimplifiedLogonManager.FOLLOWING_ACTION action, String data,
            SLSimplifiedLogonManager.ErrorForUI error) {

        Environment.logDebug(TAG, "Action = " + action + ", error = " + error);

        // Cleared before the switch for every action, so the indicator started by either request
        // is switched off and a pending 300 ms runnable stays idle.
        mAwaitingDeregisterReply = false;
        ActivityBase.enableWait(false);

        switch (action) {
            case GO_DIRECT_TO_MOBILE_BANKING:

                // The session data must be stored before gotoMobileBanking, which reads
                // mSessionIDString.
                saveData(data);
                gotoMobileBanking();
                break;

            case HANDLE_ERROR:
            // Both error kinds show a message and then empty the digits so the user can type the
            // number again.
            case SHOW_INLINE_ERROR_MSG:
                showErrorMessage(error);
                clearSecurityPasswordLayout();
                break;

            case SHOW_ALL_CREDENTIALS_LOGON:
                // Either button of the notice leads to the logon selector.
                mCurrentBCActivity
                        .showPopupMessageNotification(data, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
                            @Override
                            public void onDialogPositiveClick(UserInteractionAwareView v) {
                                gotoAllCredentialsLogon();
                            }

                            @Override
                            public void onDialogNegativeClick(UserInteractionAwareView v) {
                                gotoAllCredentialsLogon();
                            }
                        });
                break;

            case CHANGE_SECURITY_NUM_LENGTH:
                // Stay on this page.
                // Show the popup message
                mCurrentBCActivity.showPopupMessageNotification(data,
                        new NRGeneralAlertView.SimplifiedLogonDialogListener() {
                            @Override
                            public void onDialogPositiveClick(UserInteractionAwareView v) {
                                v.hide();
                            }

                            @Override
                            public void onDialogNegativeClick(UserInteractionAwareView v) {
                                v.hide();
                            }
                        });

                // Shows the new-number layout so the user can enter a number with a different
                // digit count.
                setUpUIForLoginWithNewSecurityPassword();
                break;

            case DEREGISTER_SUC:
                // Go to All credentials logon
                mCurrentBCActivity.clearLocalSLStorage();
                // After a successful deregistration the local data is cleared before the selector
                // fragment is shown.
                gotoAllCredentialsLogon();
                break;

            default:
                break;
        }

    }

    private void gotoAllCredentialsLogon() {
        // The fragment switch is done by the activity, using this name as key.
        mCurrentBCActivity.switchFragment("FRAGMENT_LOGIN_SELECTOR");
    }

    @Override
    public void responseProgress(String message, int read, int total) {
        // Progress is only logged; the screen does not change.
        Environment.logDebug("responseProgress:" + message);
    }

    private void saveData(String data) {
        mSessionIDString = data;
        // Stores the digit count of the accepted number, so the next onCreateView builds that many
        // placeholders. Example: a logon with "123456" stores "6".
        BCActivityBase.setSecurePreference("SLKEY_SECURITY_NUM_LENGHT", String.valueOf((mSecPwd.length())));
        BCActivityBase.savePreferences();

    }

    private void gotoMobileBanking() {
        mCurrentBCActivity.launchMobileBanking(mSessionIDString, true);
    }

    /**
     * When a service error is set, only invalid credentials clears mSecPwd and shows the
     * logon-failure text; any other service error gets no message from this method. Without a
     * service error the new-number row is reset on the UI thread and the error's own message is
     * shown.
     */
    private void showErrorMessage(SLSimplifiedLogonManager.ErrorForUI error) {
        if (error.serviceError != null) {
            if (error.serviceError == SLSimplifiedLogonManager.SERVICE_ERROR.Invalid_user_credentials) {
                mSecPwd = "";
                String message = getResources().getString(R.string.sl_err_02_logon_fail);
                mCurrentBCActivity.showErrorMessage(message, true);
            }
        } else {
            mCurrentBCActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetNewSecurityNumber();
                }
            });
            mCurrentBCActivity.showErrorMessage(error.errorMessage, true);
        }
    }
}
