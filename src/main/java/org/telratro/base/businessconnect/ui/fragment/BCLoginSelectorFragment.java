package org.telratro.base.businessconnect.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.ui.activity.BCBusinessBankingActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.morrello.service.MSiteServiceClient;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * Logon selector fragment. Asks the user to enter a user ID and whether it
 * should be remembered for the next logon, then launches either the consumer
 * bank logon (numeric user ID) or business banking (any other user ID).
 */
public class BCLoginSelectorFragment extends Fragment {

    /**
     * This static string has a value of the user id while the user click on
     * the help button in case of entering user ID
     */
    private static String mUserIdToBeretained = "";
    /**
     * State of the save user ID check box while the user click on the help
     * button, restored when returning to this page
     */
    private static boolean mIsUserCheckBoxChecked = false;
    /**
     * Instance of the current activity, used to load the fragments
     */
    private ShelfMenuBaseActivity mCurrentActivity;
    private EditText etxtUserID;
    private ImageView imgHelp;
    private TextView tvBtnGo;
    private CheckBox cbSaveUserId;
    private String strUserID;
    private static final String TAG = BCLoginSelectorFragment.class.getSimpleName();
    private String mUserId = null;

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpUIComponents();

        // The flag is set on the activity elsewhere; it is reset here so the fields are cleared
        // only once per request.
        if (mCurrentActivity.mIsClearBCloginSelectorFields) {
            clearUserDetails();
            mCurrentActivity.mIsClearBCloginSelectorFields = false;
        }

        // This runs after setUpUIComponents, so the masked saved ID is already in the field and
        // the help-screen state is restored only when no ID is saved.
        String savedUserID = ActivityBase.getSecurePreference(
                "BB_KEY_USER_ID");

		/* if userID is not saved then retain the previous state of screen */
        if (Utils.isEmptyString(savedUserID)) {
            cbSaveUserId.setChecked(mIsUserCheckBoxChecked);
            etxtUserID.setText(mUserIdToBeretained);
            // The retained values are reset after one use, so they apply only to the first resume
            // after returning from help.
            mUserIdToBeretained = "";
            mIsUserCheckBoxChecked = false;
        }
        mCurrentActivity.closeSoftInputKeyBoard();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host activity must be a ShelfMenuBaseActivity or this cast throws. onCreateView runs
        // before onResume, so mCurrentActivity is set before onResume uses it.
        mCurrentActivity = (ShelfMenuBaseActivity) getActivity();

        View root = inflater.inflate(R.layout.bb_logon_selector_layout,
                container, false);
        // send Analytics info
        AnalyticsManager.track(mCurrentActivity,
                "Home");

        etxtUserID = (EditText) root.findViewById(R.id.bb_etxt_user_id);
        imgHelp = (ImageView) root.findViewById(R.id.bb_user_id_help);
        tvBtnGo = (TextView) root.findViewById(R.id.bb_go);
        cbSaveUserId = (CheckBox) root.findViewById(R.id.bb_cb_save_user_id);

        imgHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Static fields keep the typed ID and check box state across the switch to the
                // help fragment, which replaces this view.
                mUserIdToBeretained = etxtUserID.getText().toString();
                mIsUserCheckBoxChecked = cbSaveUserId.isChecked();
                mCurrentActivity.closeSoftInputKeyBoard();
                mCurrentActivity
                        .switchFragment("FRAGMENT_LOGIN_HELP");
            }
        });

        etxtUserID.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                String savedUserID = ActivityBase.getSecurePreference(
                        "BB_KEY_USER_ID");

                // With a saved ID, the touch is consumed so the masked text cannot be edited, and
                // the clear-ID prompt is shown instead. Returning false lets the field handle the
                // touch normally.
                if (!Utils.isEmptyString(savedUserID)) {
                    setUpClearUserIdUI();
                    return true;
                }
                return false;
            }
        });

        tvBtnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCurrentActivity.closeSoftInputKeyBoard();

                strUserID = etxtUserID.getText().toString();

                // a masked user ID means the saved one is used
                if (strUserID.contains("*")) {
                    strUserID = mUserId;
                }
                if (Utils.isEmptyString(strUserID)) {

                    mCurrentActivity.showPopupMessageNotification(
                            getResources().getString(R.string.bb_please_input_user_id),
                            new NRGeneralAlertView.SimplifiedLogonDialogListener() {


                                @Override
                                public void onDialogPositiveClick(
                                        UserInteractionAwareView dialog) {
                                    dialog.hide();
                                }

                                @Override
                                public void onDialogNegativeClick(
                                        UserInteractionAwareView dialog) {
                                    dialog.hide();

                                }
                            }

                    );
                } else {

                    // The preference is written before the launch path is chosen, so it is saved
                    // even when the business path stops for lack of a connection.
                    ActivityBase.enableWait(true);
                    if (cbSaveUserId.isChecked()) {
                        // save the user id
                        ActivityBase.setSecurePreference(
                                "BB_KEY_USER_ID", strUserID);
                    } else {
                        // clear the user id and set preferences
                        ActivityBase.setSecurePreference(
                                "BB_KEY_USER_ID", null);
                    }
                    ActivityBase.savePreferences();

                    // numeric user IDs belong to the consumer bank, others to business banking
                    try {
                        // Long.parseLong accepts only an optional sign followed by digits within
                        // the long range. For example, "12345678" goes to the consumer bank, while
                        // "AB1234" or a numeric ID of more than 19 digits throws and goes to
                        // business banking.
                        Long.parseLong(strUserID);
                        launchConsumerBank();
                    } catch (NumberFormatException e) {
                        // The connection check is made only on the business banking path.
                        if (!ShelfMenuBaseActivity.isInternetConnectionAvailable()) {
                            mCurrentActivity.showErrorMessage(mCurrentActivity.getResources().getString(R.string.sl_err_01_no_internet), false);
                            return;
                        }
                        launchBusinessBank();
                    }

                    ActivityBase.enableWait(false);
                }
            }
        });

        return root;
    }

    /**
     * 1. If savedUserId is present then show it masked, check the SaveUserID
     * CheckBox and show clearUserID 2. If savedUserId is not present then
     * show the SaveUserID layout and hide clearUserID
     */
    private void setUpUIComponents() {

        String savedUserID = ActivityBase.getSecurePreference(
                "BB_KEY_USER_ID");

        // mUserId follows the preference and is null or empty when nothing is saved.
        mUserId = savedUserID;

        if (!Utils.isEmptyString(savedUserID)) {
            int maskedCharCounter = 0;
            StringBuffer maskedUserId = new StringBuffer(savedUserID);

            // At most the last four characters are masked and the first four never are. For
            // example, "12345678" becomes "1234****", "123456" becomes "1234**", and "1234" stays
            // unchanged.
            for (int i = savedUserID.length() - 1; i >= 4 && maskedCharCounter < 4; i--, maskedCharCounter++) {
                maskedUserId.setCharAt(i, '*');
            }

            etxtUserID.setText(maskedUserId.toString());
            cbSaveUserId.setChecked(true);
            mCurrentActivity.findViewById(R.id.bb_layout_save_user_id)
                    .setVisibility(View.GONE);
            mCurrentActivity.findViewById(R.id.bb_tv_clear_userid).setVisibility(View.VISIBLE);
            mCurrentActivity.findViewById(R.id.bb_tv_clear_userid).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            setUpClearUserIdUI();
                        }
                    });
        } else {
            mCurrentActivity.findViewById(R.id.bb_layout_save_user_id)
                    .setVisibility(View.VISIBLE);
            mCurrentActivity.findViewById(R.id.bb_tv_clear_userid).setVisibility(View.GONE);
        }

    }

    /**
     * To clear the last saved user ID
     */
    protected void setUpClearUserIdUI() {

        mCurrentActivity.showPopupMessageSelection("",
                getResources().getString(R.string.clear_user_id_confirm_msg),
                "",
                getResources().getString(R.string.Cancel),
                new NRGeneralAlertView.SimplifiedLogonDialogListener() {


                    @Override
                    public void onDialogPositiveClick(
                            UserInteractionAwareView uiav) {
                        uiav.hide();
                        clearUserDetails();

                    }

                    @Override
                    public void onDialogNegativeClick(
                            UserInteractionAwareView uiav) {
                        uiav.hide();
                    }
                }

        );

    }

    /**
     * To clear the user ID, toggles between both UI based on last user ID
     * preferences is set or not
     */
    public void clearUserDetails() {

        etxtUserID.setText("");
        // mUserId is emptied together with the preference, so a later masked value cannot resolve
        // to the cleared ID.
        mUserId = "";
        cbSaveUserId.setChecked(false);
        ActivityBase.setSecurePreference("BB_KEY_USER_ID", null);
        ActivityBase.savePreferences();
        mCurrentActivity.findViewById(R.id.bb_layout_save_user_id)
                .setVisibility(View.VISIBLE);
        mCurrentActivity.findViewById(R.id.bb_tv_clear_userid).setVisibility(View.GONE);
    }

    /**
     * launch the business banking activity
     */
    private void launchBusinessBank() {

        Intent intent = new Intent(mCurrentActivity, BCBusinessBankingActivity.class);
        // The same key name is used for the preference and for the intent extra.
        intent.putExtra("BB_KEY_USER_ID", strUserID);

        mCurrentActivity.startActivity(intent);
    }

    /**
     * Open the consumer mobile banking link (MB2 or MB3) if device is rooted
     * else call login functionality
     */
    private void launchConsumerBank() {
        if (Environment.isDeviceRooted()) {
            // Device is rooted
            String mobileBankingURL = "";
            // When neither MB2 nor MB3 applies, the URL stays at its initial value.
            if (MSiteServiceClient.getInstance().isMB2()) {
                mobileBankingURL = Config.get("k_mobile_banking_v2_URL");
            } else if (MSiteServiceClient.getInstance().isMB3()) {
                mobileBankingURL = Config
                        .get("kSLMobileBankingLaunchMB3URL");
            }
            AppInternalLinkage.handleLink(mobileBankingURL);
        } else {
            // continue login
            mCurrentActivity.setUserID(strUserID);
            mCurrentActivity.setIsLoginPractise(false);
            String strFragmentName = SLSimplifiedLogonManager.checkLogonOption(mCurrentActivity);
            mCurrentActivity.switchFragment(strFragmentName);
        }
    }
}
