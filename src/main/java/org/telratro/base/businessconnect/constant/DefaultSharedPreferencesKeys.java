/*
 * Keys and option codes for values kept in shared preferences, covering simplified logon, session,
 * user and device identity, and display tracking.
 */
package org.telratro.base.businessconnect.constant;

public interface DefaultSharedPreferencesKeys {

    public static final String SLKEY_IS_FIRST_TIME_LOGON = "SL_KEY_IS_FIRST_TIME_LOGON";



    /**
     * Distinct int codes, 1 and 2, for the two simplified logon options.
     */
    public static final int LOGON_OPTION_SECURITY_NUMBER = 1;
    public static final int LOGON_OPTION_INTERNET_PWD = 2;
    public static final String SLKEY_SIMPLIFIED_LOGON_OPTION = "SLKEY_SIMPLIFIED_LOGON_OPTION";


    /* Keys For SharedPreferences */
    public static final String SLKEY_SESSION_ID = "SLKEY_SESSION_ID";
    public static final String SLKEY_SIMPLIFIED_LOGON_TOKEN = "SLKEY_SIMPLIFIED_LOGON_TOKEN";


    public static final String BB_KEY_USER_ID = "BB_KEY_USER_ID";
    
    public static final String SLKEY_SECURITY_NUM_LENGHT = "SLKEY_SECURITY_NUM_LENGHT";
    
    public static final String SLKEY_PROMOTION_DISPLAY_TIMES = "SLKEY_PROMOTION_DISPLAY_TIMES";
    
    /**
     * Unlike the other keys, this stored key is lowercase and does not match its constant name, so
     * persisted data lives under "k_device_id".
     */
    public final static String KEY_DEVICE_ID = "k_device_id";
    
    public static final String  SHOWN_MY_BANKER_DETAIL = "SHOWN_MY_BANKER_DETAIL";
    
    
}
