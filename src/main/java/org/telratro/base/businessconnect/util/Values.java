/*
 * Holds the string keys used to look values up in the shared Config map, plus a group of public
 * static fields that loadValuesFromConfigMap fills from that map. Those fields start out null and
 * keep that value until the load method runs, so code that reads them depends on the load having
 * happened first. Calling the method again overwrites every one of them with whatever Config.get
 * returns at that moment. All other members are final string literals: keys, ribbon and
 * product-tab names, and a file name.
 */
package org.telratro.base.businessconnect.util;

import com.dorrifen.banking.commons.config.Config;

public class Values {

    public static final String KEY_SIMPLIFIED_LOGON_SERVICE_URL = "kSimplifiedLogonServiceURL";
    public static final String KEY_SIMPLIFIED_LOGON_SERVICE_API_VERSION = "kSimplifiedLogonServiceAPIVersion";
    public static final String KEY_ROUTED_FROM_FTUE_SCREEN = "routed_from_ftue_screen";
    public static final String KEY_DRAWER_MENU_ITEMS_COUNT = "kDrawerMenuItemCount";
    public static final String KEY_DRAWER_MENU_ITEMS_PREFIX = "kDrawerMenuItem";
    public static final String KEY_MSITE_URL = "kMSiteURL";
    public static final String KEY_FORGOTTEN_PWD_URL = "kFForgottenPwdURL";
    public static final String KEY_MOBILE_BANKING_URL = "kMobileBankingURL";
    public static final String KEY_SL_MOBILE_BANKING_PRELOAD_URL = "kSLMobileBankingPreloadURL";
    public static final String KEY_SL_MOBILE_BANKING_LAUNCH_URL = "kSLMobileBankingLaunchURL";
    public static final String KEY_URL_NPS_RATING_STARTED = "URL_NPS_RATING_STARTED";
    public static final String KEY_URL_NPS_RATING_FINISHED = "URL_NPS_RATING_FINISHED";
    public static final String KEY_URL_NPS_LOGOUT = "URL_NPS_LOGOUT";
    public static final String KEY_URL_NPS_RATING = "URL_NPS_RATING";
	public static final String HELP_FRAGMENT_TO_LOAD = "fragment_tag";

    /**
     * Together with KEY_CONFIG_FILE_PATH and KEY_BRAND_NAME, these keys are read by
     * loadValuesFromConfigMap; KEY_TEST_ENV is not read anywhere in this class.
     */
    public static final String KEY_BB_LOGON_URL = "BBM_LOGON_URL";
    public static final String KEY_BB_LOGON_SUC_URL = "BBM_LOGON_SUC_URL";
    public static final String KEY_BB_LOGOUT_SUC_URL = "BBM_LOGOUT_SUC_URL";
    public static final String KEY_CONFIG_FILE_PATH = "CONFIG_FILE_PATH";
    public static final String KEY_BRAND_NAME = "BRAND_NAME";
    public static final String KEY_TEST_ENV = "test_env";

    /**
     * Each mutable field below is assigned by loadValuesFromConfigMap from the key constant with
     * the matching name. They are non-final statics, so there is one copy for all users of the
     * class, and any class can overwrite them between loads.
     */
    public static String MOBILEBANKING_URL = null;
    public static String URL_NPS_RATING_STARTED = null;
    public static String URL_NPS_RATING_FINISHED = null;
    public static String URL_MSITE = null;
    public static String BB_LOGON_URL = null;
    public static String BB_LOGON_SUC_URL = null;
    public static String BB_LOGOUT_SUC_URL = null;
    public static String URL_NPS_LOGOUT = null;
    public static String URL_NPS_RATING = null;
    public static String BRAND_NAME = null;

	public static String CONFIG_DOWNLOAD_URL = null;
	public static String CONFIG_FILE_PATH = null;


	public static final String KEY_MOBILE_BANKING_V2 = "k_mobile_banking_v2_URL";
	public static final String KEY_SL_MOBILE_BANKING_LAUNCH_MB3_URL = "kSLMobileBankingLaunchMB3URL";
    /**
     * This holds the same key string as KEY_SL_MOBILE_BANKING_LAUNCH_MB3_URL, so a lookup with
     * either constant reads the same config entry.
     */
    public static final String KEY_MOBILE_BANKING_V3 = "kSLMobileBankingLaunchMB3URL";
    public static final String KEY_SL_MSITE_BLOCKING_CHECK = "kSLBlockingCheckMSITE";
    public static final String KEY_TAKE_A_TOUR = "kTakeATour";
    public static final String KEY_GIVE_FEEDBACK_URL = "kGiveFeedback";

	public static final String IS_BANKER_DETAILS_EXISTS = "is_banker_details_exists";
	public static final String MY_BANKER_NAME = "banker_name";
	public static final String MY_BANKER_EMAIL_ID = "banker_email";
	public static final String MY_BANKER_PHONE_NO = "banker_phone_no";

	/**
	 * A fixed file name that loadValuesFromConfigMap does not use; CONFIG_FILE_PATH is taken from
	 * the config map rather than built from this name.
	 */
	public static final String CONFIG_FILE_NAME = "app_properties.PROD.txt";

    public static final String RIBBON_ITEM_TOOLS_AND_CALCS = "Tools & Calcs";
    public static final String RIBBON_ITEM_CONTACT_US = "Contact Us";
    public static final String RIBBON_ITEM_LOCATE_US = "Locate Us";

    public static final String RIBBON_ITEM_PRODUCT = "Our Products";
    public static final String RIBBON_ITEM_PAYWAY = "PayWay";

    public static final String KEY_TITAN_2B_URL_BASE = "kTitan2BUrlBase";
    public static final String KEY_TITAN_2B_URL_APP = "kTitan2BUrlApp";
    public static final String KEY_TITAN_2B_URL_SERVICES = "kTitan2BUrlServices";

    public static final String PRODUCT_TAB_FEATURES = "features";
    public static final String PRODUCT_TAB_FEES = "fees";
    public static final String PRODUCT_TAB_CALCULATOR = "calculator";
    public static final String PRODUCT_TAB_ESSENTIALS = "essentials";
    public static final String PRODUCT_TAB_APPLY = "apply";
    public static final String PRODUCT_TAB_TERMS = "terms";

    /**
     * Load the URL and brand values from the config map.
     */
    public static void loadValuesFromConfigMap() {
        // No assignment here reads another field, so the order of these lines does not matter and
        // each field depends only on its own key.
        MOBILEBANKING_URL = Config.get(KEY_MOBILE_BANKING_URL);
        URL_NPS_RATING_STARTED = Config.get(KEY_URL_NPS_RATING_STARTED);
        URL_NPS_RATING_FINISHED = Config.get(KEY_URL_NPS_RATING_FINISHED);
        URL_NPS_LOGOUT = Config.get(KEY_URL_NPS_LOGOUT);
        URL_NPS_RATING = Config.get(KEY_URL_NPS_RATING);
        BB_LOGON_URL = Config.get(KEY_BB_LOGON_URL);
        BB_LOGON_SUC_URL = Config.get(KEY_BB_LOGON_SUC_URL);
        BB_LOGOUT_SUC_URL = Config.get(KEY_BB_LOGOUT_SUC_URL);
        // Both the download URL and the file path come from the same key
        CONFIG_DOWNLOAD_URL = Config.get(KEY_CONFIG_FILE_PATH);
        CONFIG_FILE_PATH = Config.get(KEY_CONFIG_FILE_PATH);
        BRAND_NAME = Config.get(KEY_BRAND_NAME);
        URL_MSITE = Config.get(KEY_MSITE_URL);
    }

}
