/*
 * Abstract activity base that the app's screens build on. onViewCreate caches resources and sets
 * up a default title bar with a back button. Analytics tracking starts in onViewResume and stops
 * in onViewPause, and the other lifecycle hooks are empty for subclasses to override. Popups are
 * built as NRGeneralAlertView instances and all go through showAlertView. Other helpers launch
 * mobile banking through AppInternalLinkage with a session and device id, clear stored
 * simplified-logon values, hide the soft keyboard, and offer an environment picker that swaps the
 * config file.
 */
package org.telratro.base.businessconnect.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrifen.banking.commons.config.Config;

import org.acra.sender.HttpSender;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.config.BuildConfig;
import org.telratro.base.businessconnect.eventlistener.MobileBankingInAppSpecialUrlHandler;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.impl.manager.DatabaseUpdateManager;
import org.telratro.morrello.service.MSiteServiceClient;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public abstract class BCActivityBase extends ActivityBase
{

    private static final String TAG = BCActivityBase.class.getSimpleName();

    public static final String SLKEY_BLOCK_MOBILE_BANKING = "SLKEY_BLOCK_MOBILE_BANKING";
    public static final String SLKEY_BLOCK_CONTENT = "SLKEY_BLOCK_CONTENT";
    public static final String SLKEY_ROLL_BACK_SIMPLE_LOGON = "SLKEY_ROLL_BACK_SIMPLE_LOGON";

    private ApplicationBase appBase;

    private DatabaseUpdateManager dbUpdateManager;

    /**
     * Set in onViewCreate and read by setUpTitleBar, so it is null until onViewCreate has run.
     */
    private Resources mResources;

    /**
     * Static, so it works from the current activity rather than from this instance, and it returns
     * an empty string when there is none. For brandName "X" and component version "2.1", the
     * result is "AppVersion=And-MobBank-X/2.1(estmt/1.0)".
     */
    public static String getEstatementCookie(String brandName){
        String returnVal = "";
        Context context = getCurrentActivity();
        if ( null != context ) {
            returnVal = "AppVersion=And-MobBank-" + brandName + "/" +
                    getComponentVersion(context,context.getPackageName()) + "(estmt/1.0)";
        }
        return returnVal;
    }

    @Override
    protected int getContentLayout()
    {
        return 0;
    }

    @Override
    protected void onViewCreate(Bundle savedInstance)
    {
        // Must come before setUpTitleBar, which reads mResources for the back button's content
        // description.
        mResources = getResources();
        setUpTitleBar();
        setNavigationMenuTriggerVisibility(false);
        setNavigationMenuVisibility(false);
    }

    public void setScreenTitle(String screenTitle){
        // Checks CURRENT_ACTIVITY rather than this: a ShelfMenuBaseActivity keeps its existing
        // title colour, and every other screen gets the new text colour.
        if(!(CURRENT_ACTIVITY instanceof ShelfMenuBaseActivity)){
            titleBarManager.setTitleColor(getResources().getColor(R.color.title_bar_new_text_color));
        }
        titleBarManager.setPageTitle(screenTitle);
        titleBarManager.setPageTitleContentDescription(screenTitle);
    }
    protected void setUpTitleBar()
    {
        // closeSoftInputKeyBoard only posts its work 150 ms later, so finish() on the current
        // activity is called before the keyboard is hidden.
        titleBarManager.setBackButton(R.drawable.arrow_left_dark, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeSoftInputKeyBoard();
                CURRENT_ACTIVITY.finish();
            }
        });
        titleBarManager.setPageIcon(-1);
        titleBarManager.setBackButtonContentDescription(mResources.getString(R.string.go_back_to_previous_screen));
        titleBarManager.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_color));
        // A default title that subclasses replace through setScreenTitle.
        titleBarManager.setPageTitle(getResources().getString(R.string.our_products));
    }

    /**
     * The empty hooks here and below let subclasses opt into lifecycle events;
     * ContactUsBaseActivity overrides onViewStart and onViewStop.
     */
    protected void onViewRestart()
    {

    }

    protected void onViewStart()
    {

    }

    @Override
    protected void onViewResume()
    {

        // Paired with AnalyticsManager.stopActivity in onViewPause, so each visible period of a
        // screen is tracked once.
        AnalyticsManager.startActivity(this);

    }

    @Override
    protected void onViewResumeFragments()
    {

    }

    @Override
    protected void onViewPause()
    {

        AnalyticsManager.stopActivity();

    }

    protected void onViewStop()
    {

    }

    protected void onViewDestroy()
    {

    }

    protected void onViewNewIntent(Intent intent)
    {

    }

    protected void onViewLowMemory()
    {

    }

    /**
     * Shortcut for a notification-type popup without the "don't show" option; the overload below
     * lets the caller pick both the dialog type and that option.
     */
    public void showPopupMessageNotification(String text, NRGeneralAlertView.SimplifiedLogonDialogListener presenter)
    {
        NRGeneralAlertView popupDialogView = new NRGeneralAlertView(this);
        popupDialogView.setContentOnPopupDialog(text);
        popupDialogView.initDialog(presenter, NRGeneralAlertView.NR_DIALOG_POPUP_NOTIFICATION, this, false);
        showAlertView(popupDialogView);
    }

    public void showPopupMessageNotification(String text, NRGeneralAlertView.SimplifiedLogonDialogListener presenter, int dialogType, boolean showDontShowOption)
    {
        NRGeneralAlertView popupDialogView = new NRGeneralAlertView(this);
        popupDialogView.setContentOnPopupDialog(text);
        popupDialogView.initDialog(presenter, dialogType, this, showDontShowOption);
        showAlertView(popupDialogView);
    }

    /**
     * Two-button popup whose labels come from the caller; the presenter receives the positive or
     * the negative click.
     */
    public void showPopupMessageSelection(String title, String text, String positive, String negative, NRGeneralAlertView.SimplifiedLogonDialogListener presenter)
    {
        NRGeneralAlertView popupDialogView = new NRGeneralAlertView(this);
        popupDialogView.setTitleOnPopupDialog(title);
        popupDialogView.setContentOnPopupDialog(text);
        popupDialogView.setPositiveOnPopupDialog(positive);
        popupDialogView.setNegativeOnPopupDialog(negative);
        popupDialogView.initDialog(presenter, NRGeneralAlertView.NR_DIALOG_POPUP_SELECTION, this, false);
        showAlertView(popupDialogView);
    }

    /**
     * The wait indicator is turned off at once, while the popup is posted to activityContent with
     * a 1000 ms delay when needLoading is true and 0 ms otherwise; even at 0 it runs on a later
     * pass of the UI queue. Both buttons only hide the dialog.
     */
    public void showErrorMessage(final String message, boolean needLoading)
    {
        enableWait(false);
        activityContent.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showPopupMessageNotification(message, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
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
        }, needLoading ? 1000 : 0);
    }

    public void showAlertView(View v)
    {
        // Any view that is not a UserInteractionAwareView is ignored without error; otherwise it
        // becomes the popup content before show is called.
        if (v instanceof UserInteractionAwareView)
        {
            setPopupContent(v);
            ((UserInteractionAwareView) v).show();
        }
    }

    public void hideAlertView(View v)
    {
        if (v instanceof UserInteractionAwareView)
        {
            ((UserInteractionAwareView) v).hide();
        }
    }

    /**
     * Same dismiss-only popup as showErrorMessage, but shown immediately without touching the wait
     * indicator.
     */
    public void blockedMobileBanking(final String errorMessage)
    {
        showPopupMessageNotification(errorMessage, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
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

    public void rollbackSimpleLogon()
    {
        AppInternalLinkage.handleLink(Values.MOBILEBANKING_URL);
    }

    public void launchMobileBanking(String sessionid, boolean isFinishCurrentActivity)
    {
        String url;
        // The launch URL comes from one of two config keys depending on isMB2; if the key is
        // absent, loadURLFromConfig passes null as the fallback.
        if (MSiteServiceClient.getInstance().isMB2()){
            url = loadURLFromConfig("kSLMobileBankingLaunchURL");
        } else {
            url = loadURLFromConfig("kSLMobileBankingLaunchMB3URL");
        }

        String deviceId = SLSimplifiedLogonManager.getDeviceId(this);
        // For session "abc" and device "d1", the form body becomes "SessionID=abc&DeviceID=d1",
        // and it is sent as a POST through the linkage built below.
        String param = "SessionID=" + sessionid + "&DeviceID=" + deviceId;

        Environment.logError(TAG, "URL=" + url);
        // The session id is kept out of the log
        Environment.logError(TAG, "PARAM=SessionID=***&DeviceID=" + deviceId);

        // The special URLs and the handler class name are passed alongside the POST method name
        // and the body, so links opened within mobile banking can be routed to
        // MobileBankingInAppSpecialUrlHandler.
        String personalBankingLink = LinkageDefinitions.getPersonalBankingAppLinkage(url,
                null, MobileBankingInAppSpecialUrlHandler.getSpecialUrls(),
                MobileBankingInAppSpecialUrlHandler.class.getName(), HttpSender.Method.POST.name(), param, false);
        Environment.logDebug(TAG, "URL = " + personalBankingLink);
        AppInternalLinkage.handleLink(personalBankingLink);
        // The current screen is closed only when the caller asks, and only after the link has been
        // handed off.
        if (isFinishCurrentActivity)
            finish();
    }


    public void clearLocalSLStorage()
    {
        // Each simplified-logon key is overwritten with null, and savePreferences then persists
        // all four changes together.
        setSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN", null);
        setSecurePreference("SLKEY_SIMPLIFIED_LOGON_OPTION", null);
        setSecurePreference("SLKEY_PROMOTION_DISPLAY_TIMES", null);
        setSecurePreference("SLKEY_SECURITY_NUM_LENGHT", null);
        savePreferences();
    }

    public void closeSoftInputKeyBoard() {
        // The input service is fetched at call time, but the focused view is looked up only when
        // the delayed runnable runs; if nothing has focus then, nothing is hidden.
        final InputMethodManager mInputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getCurrentFocus();
                if(view != null)
                {
                    view.requestFocus();
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 150);
    }

    public String loadURLFromConfig(String key){
        // Returns the config value for key, passing null as the fallback.
        return Config.get(key, (String) null);
    }

    /**
     * Debug picker: the item index selects the DEV, SIT or UAT config file for indexes 0 to 2, and
     * any other index selects PROD. For example, which=2 stores "UAT" as test_env and assigns the
     * UAT config file.
     */
    protected void showEnvironmentSelectDialog() {
        new AlertDialog.Builder(this).setTitle("Environment Selection")
                .setItems(R.array.environment_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String test_env = "PROD";
                            switch (which) {
                                case 0:
                                    test_env = "SIT";
                                    BuildConfig.CONFIG = BuildConfig.ENV.DEV.configFile;
                                    break;

                                case 1:
                                    test_env = "SIT";
                                    BuildConfig.CONFIG = BuildConfig.ENV.SIT.configFile;
                                    break;

                                case 2:
                                    test_env = "UAT";
                                    BuildConfig.CONFIG = BuildConfig.ENV.UAT.configFile;
                                    break;

                                default:
                                    test_env = "PROD";
                                    BuildConfig.CONFIG = BuildConfig.ENV.PROD.configFile;
                                    break;
                            }

                            ActivityBase.setDefaultSecurePreference("test_env", test_env);
                            // Reloaded after BuildConfig.CONFIG is reassigned and before
                            // BBM_LOGON_URL is read for the confirmation message.
                            Config.initLocalConfig();
                            // Reads the same array resource the dialog items came from, so which
                            // is a valid index into it.
                            String[] listRawUrl = getResources().getStringArray(R.array.environment_array);
                            String msg = "You selected: " + listRawUrl[which] + ", Simplified URL: " + Config.get("BBM_LOGON_URL");
                            new AlertDialog.Builder(BCActivityBase.this).setMessage(msg).show();
                        } catch (Throwable t) {
                            Environment.logError(t);
                        }
                    }
                }).create().show();
    }

}
