package com.dorrifen.banking.android.commons.preferences;

/**
 * String constants to be used with SharedPreferences
 * 
 */
public interface StringConstants {

	public static final String SHOULD_FINISH_ACTIVITY_AFTER_LOGIN = "should_finish_activity_after_login";

}
