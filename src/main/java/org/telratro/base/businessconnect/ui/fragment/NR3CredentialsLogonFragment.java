/*
 * Runs the full-credentials logon, collecting card/access number, issue number, security number
 * and password, then acts on the server's answer. onCreateView wires the widgets, and the password
 * field's Send action validates the fields with checkInput before starting
 * SLSimplifiedLogonManager.logonWithFullInfo with this fragment as listener. responseReceived
 * branches on actionType: a SIMPLE_LOGON_REGISTER response is handled apart from logon responses,
 * which lead to Mobile Banking, the logon options dialog or the promotion dialog. The dialog
 * callbacks set intCustomerLogonOption and call registerSimplifiedLogon, which reuses the session
 * ID that saveData kept from the logon response. A promotion counter in secure preferences,
 * starting at 2, limits how often the promotion appears.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ApplicationBase;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.constant.DefaultSharedPreferencesKeys;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.logic.SLWebViewManager;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.ui.view.NRLogonOptionsAlertView;
import org.telratro.base.businessconnect.ui.view.NRLogonPromotionAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * This fragment collects the input for full credentials login:
 * Card/Access Number, Issue Number, Security Number and Password
 */
public class NR3CredentialsLogonFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        SLSimplifiedLogonManager.SimplifiedLogonResponseListener, NRGeneralAlertView.SimplifiedLogonDialogListener {

    private static final String TAG = NR3CredentialsLogonFragment.class.getSimpleName();
    /**
     * Host activity, cast in onCreateView; every listener and callback below uses it, so they all
     * assume onCreateView has already run.
     */
    private ShelfMenuBaseActivity mCurrentBCActivity;

    private EditText etxtCardNo;
    private RelativeLayout layoutIssue;
    private Spinner spinIssue;
    private EditText etxtSecurityNo, etxtInternetPwd;
    private TextView tvForgotSecurityNum, tvForgotPwd;
    private View view3CredentialExtraInputFields;
    private CheckBox cbRememberCAN;

    /**
     * Set through setUserID before the view is built; onCreateView copies it into the card field
     * only when it is non-empty.
     */
    private String strUserID;
    /**
     * These four snapshots are refreshed from the fields by checkInput and the Send handler, so
     * they hold the values last submitted, not live text.
     */
    private String strCardNumber;
    private String strIssueNumber;
    private String strSecurityNumber;
    private String strInternetPwd;
    /**
     * The data string from a successful logon response, stored by saveData and later passed to
     * launchMobileBanking and registerLogon.
     */
    private String strSessionID;
    /**
     * Mirrors the remember checkbox through its listener and picks between the options dialog and
     * the promotion after logon.
     */
    private boolean boolRememberCAN;
    /**
     * Written by the dialog callbacks just before registerSimplifiedLogon, and read again on
     * SHOW_LOGON_REGISTER_SUC to choose the next fragment.
     */
    private int intCustomerLogonOption;
    private int intPromotionDisplayTimes;

    /**
     * This type indicates what kind of action the fragment is wait for response of the server.
     */
    public enum ActionType {
        FULL_CREDENTIALS_LOGON,
        SECURITY_NUM_LOGON,
        PASSWORD_LOGON,
        SIMPLE_LOGON_REGISTER;
    }
    /**
     * Null until the first request. responseReceived only treats SIMPLE_LOGON_REGISTER specially;
     * any other value, null included, goes to the logon handling.
     */
    private ActionType actionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.nr_3_credentials_logon_activity, container, false);
        mCurrentBCActivity = (ShelfMenuBaseActivity)getActivity();
        AnalyticsManager.track(mCurrentBCActivity, "PersonalLogin");
        etxtCardNo = (EditText) root.findViewById(R.id.nr_sl_etxt_cardnumber);
        layoutIssue = (RelativeLayout) root.findViewById(R.id.nr_sl_layout_issue);
        etxtCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The issue selector appears once the card number exceeds 8 characters and hides
                // at 8 or fewer. For example, typing a 9th character shows it and deleting back to
                // 8 hides it. The visibility checks skip redundant setVisibility calls.
                String txtInputed = s.toString();
                if (txtInputed.length() > 8 && layoutIssue.getVisibility() != View.VISIBLE) {
                    layoutIssue.setVisibility(View.VISIBLE);
                }

                if (txtInputed.length() <= 8 && layoutIssue.getVisibility() == View.VISIBLE) {
                    layoutIssue.setVisibility(View.GONE);
                }
            }
        });
        // The text is set after the watcher is attached, so a stored ID longer than 8 characters
        // also reveals the issue selector.
        if(!Utils.isEmptyString(strUserID)) etxtCardNo.setText(strUserID);

        etxtCardNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on the card field reveals the security number and password
                // block. Returning false lets the field still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if(view3CredentialExtraInputFields != null && view3CredentialExtraInputFields.getVisibility() == View.GONE)
                        view3CredentialExtraInputFields.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        etxtCardNo.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
                    // This acts on the first key-down, before the field applies the delete, so only
                    // one delete press on an already empty field navigates, and only once.
                    if(keyCode == KeyEvent.KEYCODE_DEL && etxtCardNo.getText().toString().length() == 0){
                        //Deleting on an empty card number field goes back to the login selector.
                        mCurrentBCActivity.setIsLoginPractise(false);
                        mCurrentBCActivity.setIsClearBCloginSelectorFields();
                        mCurrentBCActivity.switchFragment("FRAGMENT_LOGIN_SELECTOR");
                    }
                }
                // Returning false lets every key, delete included, reach the field as usual.
                return false;
            }
        } );


        spinIssue = (Spinner) root.findViewById(R.id.nr_sl_spinner_issue);
        // The adapter and onItemSelected both read issue_array, so a spinner position maps
        // straight to its entry. The spinner normally reports its initial selection too, which
        // gives strIssueNumber the first entry without user action.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mCurrentBCActivity, R.array.issue_array, R.layout.nr_sl_spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinIssue.setAdapter(adapter);
        spinIssue.setOnItemSelectedListener(this);

        view3CredentialExtraInputFields = root.findViewById(R.id.nr_3_credentials_extra_input);
        etxtSecurityNo = (EditText) root.findViewById(R.id.nr_sl_etxt_security_num);
        etxtInternetPwd = (EditText) root.findViewById(R.id.nr_sl_etxt_password);
        etxtInternetPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Send IME action is handled; other actions return false and keep the
                // editor's default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    strCardNumber = etxtCardNo.getText().toString();
                    strSecurityNumber = etxtSecurityNo.getText().toString();
                    strInternetPwd = etxtInternetPwd.getText().toString();
                    Environment.logDebug("issue = " + strIssueNumber
                            + ", remember = " + boolRememberCAN);
                    handled = true;
                    // On failure checkInput has already shown its own message, so this path only
                    // hides the keyboard.
                    if(checkInput() == true){
                        if (BCActivityBase.isInternetConnectionAvailable()) {
                            if(!cbRememberCAN.isChecked()){    //If this does not remember the CAN, clear the existing CAN in the storage.
                                // The stored ID is cleared before the request is sent, so it is
                                // gone even if this logon later fails.
                                ActivityBase.setSecurePreference("BB_KEY_USER_ID", null);
                            }
                            SLSimplifiedLogonManager slm = new SLSimplifiedLogonManager(mCurrentBCActivity);
                            // The result arrives asynchronously at responseReceived on this
                            // fragment.
                            slm.logonWithFullInfo(strCardNumber, strSecurityNumber, strInternetPwd, strIssueNumber, NR3CredentialsLogonFragment.this);
                            actionType = ActionType.FULL_CREDENTIALS_LOGON;
                            // The wait indicator stays up until responseReceived turns it off as
                            // its first step.
                            ActivityBase.enableWait(true);
                        }else{
                            mCurrentBCActivity.showPopupMessageNotification(
                                    mCurrentBCActivity.getResources().getString(R.string.sl_err_01_no_internet), NR3CredentialsLogonFragment.this);
                        }
                    }
                    //Close the key board.
                    InputMethodManager imm = (InputMethodManager) mCurrentBCActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden whether or not validation passed.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning true consumes Send so the editor does not apply its own action.
                return handled;
            }
        });

        tvForgotSecurityNum = (TextView) root.findViewById(R.id.nr_tv_forgot_security_num);
        tvForgotSecurityNum.setOnClickListener(onForgotClickedListener);
        tvForgotPwd = (TextView) root.findViewById(R.id.nr_tv_forgot_password);
        tvForgotPwd.setOnClickListener(onForgotClickedListener);
        cbRememberCAN = (CheckBox) root.findViewById(R.id.nr_cb_remember_can);
        cbRememberCAN.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without this the flag would keep its old value, since the checkbox is never read
                // directly elsewhere.
                boolRememberCAN = isChecked;
            }
        });
        String savedUserID = ActivityBase.getSecurePreference("BB_KEY_USER_ID");
        // setChecked fires the listener above when it changes the state, so boolRememberCAN
        // follows a stored ID too.
        if(!Utils.isEmptyString(savedUserID)) cbRememberCAN.setChecked(true);

        // The Handler binds to the looper of the thread running onCreateView, so the preload runs
        // 500 ms later on that thread, after the view has been returned.
        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    //Preload the web view used by Mobile Banking.
                    SLWebViewManager webViewManager = SLWebViewManager.getInstance(mCurrentBCActivity);
                    webViewManager.preloadMobileBankingWebView();
                }
            }, 500);
        mCurrentBCActivity.closeSoftInputKeyBoard();
        return root;
    }


    /**
     * This only takes effect if called before onCreateView, which is the one place that reads
     * strUserID.
     */
    public void setUserID(String userID){
        this.strUserID = userID;
    }


    /**
     * Counts non-empty fields. The logon may proceed only when all three are filled (flag 3);
     * otherwise one error message names the blank fields. As a side effect it refreshes the three
     * string snapshots.
     */
    private boolean checkInput(){

        boolean result = true;

        strCardNumber = etxtCardNo.getText().toString();
        strSecurityNumber = etxtSecurityNo.getText().toString();
        strInternetPwd = etxtInternetPwd.getText().toString();

        int cardNumValid = Utils.isEmptyString(strCardNumber) ? 0 : 1;
        int securityNumValid = Utils.isEmptyString(strSecurityNumber) ? 0 : 1;
        int passwordValid = Utils.isEmptyString(strInternetPwd) ? 0 : 1;

        int flag = cardNumValid + securityNumValid + passwordValid;
        String message = "";

        if(flag != 3){

            if(flag == 2){
                // With one field blank, the first blank in the order card, security, password is
                // named. For example card "123", security "", password "x" gives 1+0+1=2 and
                // "Security Number".
                message = getResources().getString(R.string.sl_1_field_blank);

                String leftDesc = cardNumValid == 0 ? "Card/Access Number" : (securityNumValid == 0 ? "Security Number" : "Password");
                message = String.format(message, leftDesc);
            }
            else if(flag == 1){
                // With two blank, descOne and descTwo name them. For example card and security
                // blank with a password set give 0+0+1=1, so "Card/Access Number" and "Security
                // Number".
                message = getResources().getString(R.string.sl_2_fields_blank);

                String descOne = cardNumValid == 0 ? "Card/Access Number" : "Security Number";
                String descTwo = passwordValid == 0 ? "Password" : "Security Number";
                message = String.format(message, descOne, descTwo);
            }
            else if(flag == 0){
                message = getResources().getString(R.string.sl_3_fields_blank);
            }
            // The false argument goes unchanged to showErrorMessage; every server-error path
            // passes true instead.
            mCurrentBCActivity.showErrorMessage(message, false);
            result = false;
        }

        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        CharSequence[] issueArray = getResources().getTextArray(R.array.issue_array);
        // Reads the same array the adapter was built from, so pos indexes the item the user sees.
        strIssueNumber = issueArray[pos].toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //region SimplifiedLogonResponseListener methods

    @Override
    public void responseReceived(SLSimplifiedLogonManager.FOLLOWING_ACTION action,
                                 String data, SLSimplifiedLogonManager.ErrorForUI error) {
        // Every response, of any kind, first turns off the wait indicator.
        ActivityBase.enableWait(false);

        // Responses to a registration are handled here and return early, so they never reach the
        // logon switch below. Actions not listed are ignored.
        if(actionType == ActionType.SIMPLE_LOGON_REGISTER){
            switch(action){
                case HANDLE_ERROR:
                    // Secret fields are emptied so the user re-enters them after an error.
                    etxtSecurityNo.setText("");
                    etxtInternetPwd.setText("");
                    mCurrentBCActivity.showErrorMessage(error.errorMessage, true);
                    break;
                case SHOW_LOGON_REGISTER_SUC:
                    mCurrentBCActivity.setIsLoginPractise(true);
                    String strFragmentName;
                    // The next fragment follows the option the user picked in the dialog.
                    if(intCustomerLogonOption == DefaultSharedPreferencesKeys.LOGON_OPTION_SECURITY_NUMBER){    //Customer chooses use security number as logon option
                        strFragmentName = "FRAGMENT_SECURITY_NUM";
                    }else{
                        strFragmentName = "FRAGMENT_PASSWORD";
                    }
                    mCurrentBCActivity.switchFragment(strFragmentName);
                    break;
                case INVALID_SESSION:
                    etxtSecurityNo.setText("");
                    etxtInternetPwd.setText("");
                    // Only the positive button logs out Mobile Banking through the internal
                    // linkage; the negative one just closes the popup.
                    mCurrentBCActivity.showPopupMessageNotification(error.errorMessage, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
                        @Override
                        public void onDialogPositiveClick(UserInteractionAwareView dialog) {
                            dialog.hide();

                            //Log out Mobile Banking directly
                            AppInternalLinkage.handleLink(LinkageDefinitions.getMobileBankingLogoutLinkage());
                        }

                        @Override
                        public void onDialogNegativeClick(UserInteractionAwareView dialog) {
                            dialog.hide();
                        }
                    }, NRGeneralAlertView.NR_DIALOG_INVALID_SESSION, false);
                    break;

            }
            return;
        }


        switch(action){
            case GO_DIRECT_TO_MOBILE_BANKING:   //If customer has already done full credential logon before, he/she doesn't see SL logon options page.
                // saveData must run first so strSessionID is set before launchMobileBanking uses
                // it.
                saveData(data);
                gotoMobileBanking();
                break;
            case SHOW_SIMPLE_LOGON_REGISTER_OPTION:
                saveData(data);
                if(boolRememberCAN){
                //If customer checks "remember card/access number", he/she has to choose simplified logon option first
                    NRLogonOptionsAlertView slod = new NRLogonOptionsAlertView(mCurrentBCActivity);
                    slod.initDialog(this);
                    mCurrentBCActivity.showAlertView(slod);
                }else{
                //If customer unchecks "remember card/access number", the simplified logon promotion may be shown before mobile banking
                    String val = ActivityBase.getSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES");
                    // On first use the counter is stored as "2" and saved. For example an absent
                    // value becomes 2, which is greater than 0, so the promotion shows; once
                    // dismissals bring it to 0, users go straight to Mobile Banking.
                    if(val == null){
                        BCActivityBase.setSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES", "2");
                        BCActivityBase.savePreferences();
                        intPromotionDisplayTimes = 2;
                    }else{
                        intPromotionDisplayTimes = Integer.parseInt(val);
                    }

                    if(intPromotionDisplayTimes > 0){
                        NRLogonPromotionAlertView slpd = new NRLogonPromotionAlertView(mCurrentBCActivity);
                        slpd.initSimplifiedLogonDialog(this);
                        mCurrentBCActivity.showAlertView(slpd);
                    }else{
                        gotoMobileBanking();
                    }
                }
                break;
            case SHOW_LOGON_REGISTER_SUC:
                saveData(data);
                gotoMobileBanking();
                break;
            case SHOW_INLINE_ERROR_MSG:
                // Both secret fields are emptied and focus cleared. Only Invalid_user_credentials
                // adds a message; other service errors, or a null one, leave just the cleared
                // fields.
                etxtSecurityNo.setText("");
                etxtInternetPwd.setText("");
                etxtInternetPwd.clearFocus();
                //Special handling when logon gets "Invalid_user_credentials"
                if(error.serviceError != null){
                    if(error.serviceError == SLSimplifiedLogonManager.SERVICE_ERROR.Invalid_user_credentials){
                        String message = getResources().getString(R.string.sl_err_02_logon_fail);
                        mCurrentBCActivity.showErrorMessage(message, true);
                    }
                }

                break;
            // Shows the server-provided text instead of a local string.
            case HANDLE_ERROR:
                etxtSecurityNo.setText("");
                etxtInternetPwd.setText("");
                mCurrentBCActivity.showErrorMessage(error.errorMessage, true);
                break;
        }

    }

    @Override
    public void responseProgress(String s, int i, int i2) {

    }
    //endregion

    private void saveData(String data){
        // Keeps the session ID and stores the length of the security number just used;
        // strSecurityNumber was set when the logon was submitted.
        strSessionID = data;
        BCActivityBase.setSecurePreference("SLKEY_SECURITY_NUM_LENGHT", String.valueOf(strSecurityNumber.length()));
        BCActivityBase.savePreferences();
    }

    private void gotoMobileBanking(){
        // Uses the session ID that saveData stored from the last logon response.
        mCurrentBCActivity.launchMobileBanking(strSessionID, true);
    }

    //Registers the chosen simplified logon option with the server.
    private void registerSimplifiedLogon(){
        // Setting actionType to SIMPLE_LOGON_REGISTER routes the coming response to the
        // registration branch of responseReceived. Without a connection, a popup whose buttons
        // only close it is shown and actionType is left unchanged.
        if (BCActivityBase.isInternetConnectionAvailable()) {
            SLSimplifiedLogonManager slm = new SLSimplifiedLogonManager(mCurrentBCActivity);
            actionType = ActionType.SIMPLE_LOGON_REGISTER;
            // The wait indicator appears before the request is sent, so any response clears it.
            ActivityBase.enableWait(true);
            slm.registerLogon(String.valueOf(intCustomerLogonOption), strSessionID, false, NR3CredentialsLogonFragment.this);
        }else{
            mCurrentBCActivity.showPopupMessageNotification(getResources().getString(R.string.sl_err_01_no_internet),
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
    }


    /**
     * Both forgot links share this listener, so each opens the same FORGOT_DETAIL alert, handled
     * in onDialogPositiveClick.
     */
    private View.OnClickListener onForgotClickedListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mCurrentBCActivity.closeSoftInputKeyBoard();
            NRGeneralAlertView sld = new NRGeneralAlertView(mCurrentBCActivity);
            sld.initDialog(NR3CredentialsLogonFragment.this, NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL, mCurrentBCActivity, false);
            mCurrentBCActivity.showAlertView(sld);
        }
    };

    //region NRGeneralAlertView.SimplifiedLogonDialogListener methods

    /**
     * This method processes all alerts for Simplified Logon
     * @param dialog This can be error message pop-up, forgotten security number dialog,
     *               forgotten password dialog, Simplified Logon Option pop-up or Simplified Logon promotion pop-up.
     */
    @Override
    public void onDialogPositiveClick(UserInteractionAwareView dialog) {
        // Every dialog is hidden first, whatever its type.
        dialog.hide();
        //Handling clicking OK button
        if(dialog instanceof NRGeneralAlertView){
            int alertViewID = ((NRGeneralAlertView)dialog).getAlertViewID();
            // Confirming the forgot-detail alert opens the URL read from the kFForgottenPwdURL
            // config key via the internal linkage handler.
            if (alertViewID == NRGeneralAlertView.NR_DIALOG_FORGOT_DETAIL) {
                ApplicationBase applicationContext = (ApplicationBase) mCurrentBCActivity.getApplicationContext();
                String mobileWebsiteUrl = Config.get("kFForgottenPwdURL");
                AppInternalLinkage.handleLink(mobileWebsiteUrl);
            }
        }else if(dialog instanceof NRLogonOptionsAlertView){
            // Confirming the logon options dialog selects the security-number option.
            intCustomerLogonOption = DefaultSharedPreferencesKeys.LOGON_OPTION_SECURITY_NUMBER;
            registerSimplifiedLogon();
        }else if(dialog instanceof NRLogonPromotionAlertView){
            NRLogonPromotionAlertView dlg = (NRLogonPromotionAlertView)dialog;
            // If the user turned off show-again, the counter becomes "0"; in either case
            // confirming the promotion registers the security-number option.
            if(dlg.canShowMeAgain() == false){
                //If the customer asked not to see it again, the promotion is no longer shown.
                BCActivityBase.setSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES", "0");
            }
            intCustomerLogonOption = DefaultSharedPreferencesKeys.LOGON_OPTION_SECURITY_NUMBER;
            registerSimplifiedLogon();
        }
    }

    @Override
    public void onDialogNegativeClick(UserInteractionAwareView uiav) {
        uiav.hide();
        // Declining the options dialog selects the internet-password option.
        if(uiav instanceof NRLogonOptionsAlertView ){
            intCustomerLogonOption = DefaultSharedPreferencesKeys.LOGON_OPTION_INTERNET_PWD;
            registerSimplifiedLogon();
        }else if(uiav instanceof NRLogonPromotionAlertView){
            NRLogonPromotionAlertView dlg = (NRLogonPromotionAlertView)uiav;
            // Declining the promotion lowers the counter by one while show-again stays on, reading
            // an absent value as 2. For example "2" becomes "1", then "0", after which
            // responseReceived skips the promotion. With show-again off it becomes "0" at once.
            String val = ActivityBase.getSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES");
            int intVal;
            if(val == null){
                intVal = 2;
            }else{
                intVal = Integer.parseInt(val);
            }

            if(dlg.canShowMeAgain() && intVal > 0){
                intVal--;
                BCActivityBase.setSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES", String.valueOf(intVal));
            }else {
                BCActivityBase.setSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES", "0");
            }
            BCActivityBase.savePreferences();

            // After a declined promotion nothing is registered; the user goes straight to Mobile
            // Banking with the saved session.
            gotoMobileBanking();
        }
    }

    //endregion
}
