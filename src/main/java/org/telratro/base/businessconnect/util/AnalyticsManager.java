/*
 * Sends page-view and event tracking to the shared Adobe ADMS_Measurement instance.
 * configureAppMeasurement picks the report suite and debug logging by environment, and
 * startActivity/stopActivity pass an activity's lifecycle to the library. Each public track method
 * puts a fixed list of page levels into a WorkerThread or EventsWorkerThread and calls its
 * doInBackground, which hands the levels to one of the two trackLevels overloads. Those overloads
 * clear the instance's variables and build a colon-joined page name from brand, experience and
 * levels. They fill eVars, hierarchy and app state, add the shared values from
 * setCommonParameters, then send a page view or an event.
 */
package org.telratro.base.businessconnect.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

public class AnalyticsManager {

    /**
     * Joins brand, experience and levels into the page name, and joins the parts of the eVar 52
     * version string.
     */
    private static final String PAGE_NAME_SEPARATOR = ":";

    /**
     * Refuses copying by always throwing, whatever the caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Passes the activity to the measurement library's lifecycle tracking, fetching the shared
     * instance with the activity as its context.
     */
    public static void startActivity(final Activity context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

        measurement.startActivity(context);
    }

    /**
     * Counterpart of startActivity; it takes no context, so it uses the sharedInstance overload
     * without one.
     */
    public static void stopActivity() {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

        measurement.stopActivity();
    }

    /**
     * Sets up the shared instance that trackLevels and setCommonParameters later fill; the server
     * string is the same in every environment, while the report suite id and debug logging depend
     * on Environment.isProduction.
     */
    public static void configureAppMeasurement(final Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

        String server = context.getResources().getString(R.string.kOMTrackingServer);
        String rsid;

        Environment env = Environment.getInstance();

        // Production uses kOMTrackingRsid with debug logging off; any other environment uses
        // kOMTrackingRsidDev with debug logging on.
        if (env.isProduction()) {
            measurement.setDebugLogging(false);
            rsid = context.getResources().getString(R.string.kOMTrackingRsid);
        } else {
            measurement.setDebugLogging(true);
            rsid = context.getResources().getString(R.string.kOMTrackingRsidDev);
        }

        measurement.configureMeasurement(rsid, server);
        // Offline tracking is switched on after configureMeasurement, in both environments.
        measurement.setOfflineTrackingEnabled(true);
    }

    /**
     * Sends one page view for the given levels. clearVars runs first so that no eVar or prop set
     * by an earlier call on the shared instance is carried into this hit.
     */
    private static void trackLevels(final Context context, final String[] levels) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

        measurement.clearVars();

        String experience = context.getResources().getString(R.string.kOMExperience);
        // The brand is lowercased with the locale from Environment, so eVar 6 and every page name
        // start with the lowercase brand.
        String brand = context.getResources().getString(R.string.kOMBrandName).toLowerCase(Environment.getLocale());
        
		measurement.setEvar(6, brand);

        // The page name grows one level at a time; eVar 1 holds only brand and experience, as in
        // "brand:experience".
        String fullPageName = brand;
        fullPageName += AnalyticsManager.PAGE_NAME_SEPARATOR;
        fullPageName += experience;
        measurement.setEvar(1, fullPageName);

        // Level k, counting from 0, goes into eVar k+2 with the page name up to that level. For
        // levels {"Main Menu", "MoneyMeter"}, eVar 2 is "brand:experience:Main Menu" and eVar 3 is
        // "brand:experience:Main Menu:MoneyMeter". A fifth or later level is still appended to the
        // page name but sets no eVar, and with no levels only eVar 1 is set.
        int i = 0;
        for (String level : levels) {
            fullPageName += AnalyticsManager.PAGE_NAME_SEPARATOR;
            fullPageName += level;
            switch (i++) {
                case 0:
                    measurement.setEvar(2, fullPageName);
                    break;
                case 1:
                    measurement.setEvar(3, fullPageName);
                    break;
                case 2:
                    measurement.setEvar(4, fullPageName);
                    break;
                case 3:
                    measurement.setEvar(5, fullPageName);
                    break;
            }
        }

        // The full page name, with every level, becomes the hierarchy, the app state and the
        // logged value.
        measurement.setHier(1, fullPageName);
        measurement.setAppState(fullPageName);
        Environment.logError("TRACKING", fullPageName);
        // Common values are added after the page variables and before track, which sends the hit
        // with everything set since clearVars.
        setCommonParameters(context, measurement);
        measurement.track();

    }

    /**
     * Sets the same page variables as the page-view overload. It also puts the page name without
     * the brand into eVar 54 and prop 54, then sends the hit with trackEvents for the given event.
     */
    private static void trackLevels(final Context context, final String[] levels, final String event) {

        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

        measurement.clearVars();
        
        String experience = context.getResources().getString(R.string.kOMExperience);
        String brand = context.getResources().getString(R.string.kOMBrandName).toLowerCase(Environment.getLocale());
        
		measurement.setEvar(6, brand);

        String fullPageName = brand;
        fullPageName += AnalyticsManager.PAGE_NAME_SEPARATOR;
        fullPageName += experience;
        measurement.setEvar(1, fullPageName);

        int i = 0;
        for (String level : levels) {
            fullPageName += AnalyticsManager.PAGE_NAME_SEPARATOR;
            fullPageName += level;
            switch (i++) {
                case 0:
                    measurement.setEvar(2, fullPageName);
                    break;
                case 1:
                    measurement.setEvar(3, fullPageName);
                    break;
                case 2:
                    measurement.setEvar(4, fullPageName);
                    break;
                case 3:
                    measurement.setEvar(5, fullPageName);
                    break;
            }
        }

        measurement.setHier(1, fullPageName);
        measurement.setAppState(fullPageName);
        Environment.logError("TRACKING", fullPageName);
        setCommonParameters(context, measurement);

        // replace removes every "brand:" in the name, so "brand:experience:Main Menu" becomes
        // "experience:Main Menu"; a level containing that same text would lose it too. Hierarchy
        // and app state already hold the full name.
        fullPageName = fullPageName.replace(brand+":", "");
        measurement.setEvar(54, fullPageName);
        measurement.setProp(54, fullPageName);

        measurement.trackEvents(event);
    }

    /**
     * Adds the values both trackLevels overloads share to the already cleared instance: channel, a
     * half-hour time slot, visitor id, a version string, network description, props that mirror
     * eVars, library version, language and currency.
     */
    private static void setCommonParameters(final Context context, final ADMS_Measurement measurement) {

        String channel = context.getResources().getString(R.string.kOMChannel);
        measurement.setChannel(channel);
        measurement.setEvar(7, channel);

        // With no explicit locale, SimpleDateFormat uses the device default, so the day name
        // follows the device language.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE HH:mm");
        Calendar c = Calendar.getInstance();
        // The minute is floored to the half hour because integer division runs before Math.round:
        // minute 47 gives 47/30 = 1, rounded 1, times 30 = 30, and minute 29 gives 0. The slot is
        // then formatted like "Tue 14:30"; seconds are left as they are, but the pattern omits
        // them.
        c.set(Calendar.MINUTE, Math.round(c.get(Calendar.MINUTE) / 30) * 30);
        Date d = c.getTime();
        String time = sdf.format(d);
        measurement.setEvar(10, time);

        // The "D=" prefix is Adobe's dynamic-variable syntax, so the server fills eVar 25 from the
        // visitor id instead of the app sending a value.
        measurement.setEvar(25, "D=vid");

     // eVar 52
        String brandName = context.getResources().getString(R.string.kOMBrandName).toLowerCase(Environment.getLocale());
        // eVar 52 joins experience, lowercase brand, app version name, device model and "android"
        // plus the OS release with colons, as in
        // "experience:brand:<versionName>:<model>:android<release>". If getVersionName returns
        // null, StringBuffer appends the text "null" in its place.
        final StringBuffer version = new StringBuffer(context.getResources().getString(R.string.kOMExperience));
        version.append(PAGE_NAME_SEPARATOR);
        version.append(brandName);
        version.append(PAGE_NAME_SEPARATOR);
        version.append(getVersionName(context));
        version.append(PAGE_NAME_SEPARATOR);
        version.append(Build.MODEL);
        version.append(PAGE_NAME_SEPARATOR);
        version.append("android"+ Build.VERSION.RELEASE);
        measurement.setEvar(52, version.toString());

        measurement.setEvar(53, ActivityBase.getCurrentNetworkDescription());

        // props
        measurement.setProp(1, "D=v1");
        // Props 1 to 6 and 10 take "D=vN" values, so each copies the matching eVar set earlier
        // instead of carrying a value of its own.
        measurement.setProp(2, "D=v2");
        measurement.setProp(3, "D=v3");
        measurement.setProp(4, "D=v4");
        measurement.setProp(5, "D=v5");
        measurement.setProp(6, "D=v6");

        measurement.setProp(10, "D=v10");

        measurement.setProp(25, "D=vid");

        // prop 39
        measurement.setProp(39, measurement.getVersion());

        // prop 40
        measurement.setProp(40, "unsecure");

        // prop 52
        measurement.setProp(52, "D=v52");

        // prop 53
        measurement.setProp(53, "D=v53");

        // Prop 63 holds a fixed language code, and the currency is fixed to AUD for every hit.
        measurement.setProp(63, "en");

        measurement.setCurrencyCode("AUD");
        // This second setChannel replaces the channel string set at the top, so the channel
        // finally sent mirrors eVar 7, which holds that same string.
        measurement.setChannel("D=v7");

    }


    /**
     * Each tracker below follows one pattern: build a worker with the context and pass its page
     * levels. Here a single level gives the page name "brand:experience:Main Menu".
     */
    public static void trackMainMenu(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Main Menu");
    }

    /**
     * Two levels: eVar 2 gets the page name up to "Main Menu" and eVar 3 the full name ending in
     * "MoneyMeter".
     */
    public static void trackMoneyMeterMain(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Main Menu", "MoneyMeter");
    }

    public static void trackMoneyMeterSetup(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("MoneyMeterSetup");
    }

    public static void trackMoneyMeterLogin(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("MoneyMeter Login");

    }

    public static void trackMoneyMeterSettings(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("MoneyMeter Settings");
    }

    public static void trackMoneyMeterChangeAccounts(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Add or Remove Accounts");
    }

    public static void trackMoneyMeterChangeMeterSetup(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Meter Settings");
    }

    public static void trackMobileBanking(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Mobile Banking");
    }

    public static void trackMobileBankingLite(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Mobile Banking Lite");
    }

    public static void trackSupport(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Support");
    }

    public static void trackContactUs(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Contact Us");
    }

    public static void trackSecurity(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Security");
    }

    public static void trackOpenAccount(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Main Menu", "Open an Account");
    }

    public static void trackApplyForCreditCard(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        // Puts "Apply for a Credit Card" under "Main Menu", so it lands in eVar 3.
        wt.doInBackground("Main Menu", "Apply for a Credit Card");
    }

    public static void trackBusinessBankingMobile(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Busines Banking Mobile");
    }

    public static void trackActivateMobileBanking(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Activate Mobile Banking");
    }

    public static void trackFullInternetBanking(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Full Internet Banking");
    }

    public static void trackMenuOpened(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Menu Opened");
    }

    public static void trackMenuCalculatorOpened(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Menu Calculator Opened");
    }

    public static void trackMenuFAQTandCOpened(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("FAQ TandC Opened");
    }

    /**
     * Same last level as trackApplyForCreditCard, but as the top level, so it lands in eVar 2
     * instead of eVar 3 and the page name has no "Main Menu" part.
     */
    public static void trackCreditCardSelection(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Apply for a Credit Card");
    }

    public static void trackForeignExchange(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Foreign Exchange");
    }

    public static void trackTravellingOverseas(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Travelling Overseas");
    }

    public static void trackPayToMobile(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Pay To Mobile");
    }

    public static void trackBudgetPlannerHome(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Budget Planner Home");
    }

    public static void trackBudgetIncome(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Income");
    }

    public static void trackBudgetExpenses(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Expense");
    }

    public static void trackBudgetSummary(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Summary");
    }

    public static void trackFindAProduct(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Find a Product");
    }

    public static void trackFindATransactionAccount(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Find a Transaction Account");
    }

    public static void trackTransactionAccountSuggestion(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Transaction Account Suggestion");
    }

    public static void trackSavingsSelector(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Savings Selector");
    }

    public static void trackCreditCardSelector(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Find a Credit Card");
    }

    public static void trackTransferQuestion(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Transfer Question");
    }

    public static void trackCreditCardSuggestions(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Credit Card Suggestions");
    }

    public static void trackFindAPersonalLoan(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Find a personal loan");
    }

    public static void trackPersonalLoanSuggestion(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Personal Loan Suggestions");
    }

    public static void trackHomeLoanSelector(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home Loan First Question");
    }

    public static void trackHomeLoanRequirement(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home Loan Second Question");
    }

    public static void trackHomeLoanDetails(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home loan details");
    }

    public static void trackHomeLoanSuggestion(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home Loan Suggestions");
    }

    public static void trackHomeLoanEnquire(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home Loan Enquire");
    }

    public static void trackHomeLoanFixed(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home loan details with fixed rate");
    }

    public static void trackHomeLoanLineOfCredit(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Home loan details with line of credit");
    }

    public static void trackLocateUsActivity(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Locate Us");
    }

    public static void trackBranchATMMapActivity(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Branch ATM Map");
    }

    public static void trackBranchATMListActivity(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Branch ATM List");
    }

    public static void trackBranchAndATMLocatorSearch(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Select Suburb");
    }

    public static void trackATMDetails(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("ATM Details");
    }

    public static void trackBranchDetails(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("Branch Details");
    }

    /**
     * The first level here is "MoneyMeter" rather than "Main Menu", so eVar 2 differs from the one
     * trackMoneyMeterMain sets.
     */
    public static void trackMoneyMeterRegister(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("MoneyMeter", "Register");
    }

    public static void trackMoneyMeterDeregister(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("MoneyMeter", "Remove");
    }

    public static void trackSimplifiedLogon(final Context context) {

    }

    public static void trackSimplifiedLogonStarted(final Context context) {

    }

    public static void trackSimpleLogonEnded(final Context context) {

    }

    public static void trackSLFullCredentialLogon(final Context context) {

    }

    /**
     * The SL help, practice and reset pages each send their literal name as a single level.
     */
    public static void trackSLHelpInfo(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("SL - Help Info");
    }

    public static void trackSLHelpMenu(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("SL - Help Menu");
    }

    public static void trackSLImportantInformation(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("SL - Important Information");
    }

    /**
     * Only a first attempt is tracked; any later attempt sends nothing.
     */
    public static void trackSLPasswordLogon(final Context context, boolean firstAttempt) {
        if (firstAttempt) {
            WorkerThread wt = new WorkerThread(context);
            wt.doInBackground("SL - Password Logon Practice");
        }
    }

    /**
     * As with the password logon, only the first attempt sends a page view.
     */
    public static void trackSLSecurityNumLogon(final Context context, boolean firstAttempt) {
        if (firstAttempt) {
            WorkerThread wt = new WorkerThread(context);
            wt.doInBackground("SL - PIN Logon Practice");
        }
    }

    public static void trackSLSecurityNumSetup(final Context context) {
        WorkerThread wt = new WorkerThread(context);
        wt.doInBackground("SL - PIN Reset");
    }
    
    /**
     * Sends a page view for levels the caller chooses; an empty path gives the page name
     * "brand:experience".
     */
    public static void track(final Context context, final String... path) {
		WorkerThread wt = new WorkerThread(context);
		wt.doInBackground(path);
	}

    /**
     * Like track, but sends the named event with trackEvents; the event goes to the worker's
     * constructor and the path to doInBackground.
     */
    public static void trackEvents(final Context context, final String event, final String... path) {
        EventsWorkerThread wt = new EventsWorkerThread(context, event);
        wt.doInBackground(path);
    }

    /**
     * Reads this app's versionName from the package manager; any Throwable, not only a missing
     * package, yields null.
     */
    public static String getVersionName(Context context) {
        String version;
        
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            version = null;
        }

        return version;
    }

    /**
     * Holds the context and event so that doInBackground, which receives only the levels, can call
     * the event overload of trackLevels; it always returns null.
     */
    private static class EventsWorkerThread extends AsyncTask<String, String, String> {

        Context context;
        String event = null;

        public EventsWorkerThread(final Context context, final String event) {
            this.context = context;

            this.event = event;
        }

        @Override
        protected String doInBackground(final String... levels) {

            AnalyticsManager.trackLevels(this.context, levels, this.event);

            return null;
        }

    }

    /**
     * Holds the context so that doInBackground can pass its levels to the page-view overload of
     * trackLevels; it always returns null.
     */
    private static class WorkerThread extends AsyncTask<String, String, String> {

        Context context;

        public WorkerThread(final Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(final String... levels) {

            AnalyticsManager.trackLevels(this.context, levels);

            return null;
        }

    }
}
