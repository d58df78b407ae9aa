/*
 * Base Application that publishes itself through a static accessor and, at startup, makes sure a
 * generated salt is stored in private preferences.
 */
package com.dorrifen.banking.android.commons.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorrifen.banking.android.commons.preferences.EncryptionHelper;

public abstract class ApplicationBase extends Application {

	private static ApplicationBase APPLICATION;

	public final static String PREF_BASE = "xocvboi";
	public final static String PREF_TLAS = "ApplicationBase.TLas";

	public final static char WPF = '7';
	public final static char DF = 177;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApplication returns null until this line has run.
		APPLICATION = this;

		// Any Throwable is only logged, so startup continues even without a stored salt.
		try {
			final SharedPreferences sp = getSharedPreferences(PREF_BASE, 0);

			// The salt is only generated when missing, so it stays the same on later launches.
			if (sp.getString(PREF_TLAS, null) == null) {
				SharedPreferences.Editor cred = sp.edit();
				cred.putString(PREF_TLAS, EncryptionHelper.generateSalt());
				cred.commit();
			}
		} catch (Throwable ex) {
			Log.e("ApplicationBase", ex.getMessage(), ex);
		}
	}

	public static ApplicationBase getApplication() {
		return APPLICATION;
	}


}
