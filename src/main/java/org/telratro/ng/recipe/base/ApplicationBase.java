/*
 * Bootstraps process-wide setup when the Android application is created. It installs crash
 * reporting, configures the Environment singleton and its remote logging, and makes sure a
 * generated salt is persisted in private preferences. It then hands control to the subclass
 * through onApplicationCreate. Subclasses supply the environment mode, config and tag through
 * abstract getters, which onCreate reads before it makes any other Environment call. The created
 * instance is kept in a static field so static helpers such as getDeviceImei can reach a Context.
 */
package org.telratro.ng.recipe.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.SecureCrypto;

/**
 * Base class for all Application classes. Its primary purpose
 * is to initialise and setup basic environment requirements of product 
 * e.g. crash reporting handler etc.
 *
 */
@ReportsCrashes(
        formKey = "",
        mode = ReportingInteractionMode.TOAST,
        resToastText = org.telratro.ng.recipe.R.string.crash_toast_text)
public abstract class ApplicationBase extends Application {
	
	/**
	 * Set at the start of onCreate and null until then, so getApplication and getDeviceImei depend
	 * on onCreate having run.
	 */
	private static ApplicationBase APPLICATION;
	protected static final char DF = 0X00B1;
	
	public static final String PREF_BASE = "xocvboi";
    public static final String PREF_TLAS = "ApplicationBase.TLas";
	
	/**
     * Initialises the base of the application framework.
     */
    public final void onCreate() { 
    	APPLICATION = this;
        
        // Setup uncaught java error reporting
    	ACRA.init(this);
    	ACRA.getErrorReporter().setReportSender(getErrorReportHandler());

        // Setup logging & environment
        Environment.APPLICATION_LOG_TAG = getApplicationTag();
        Environment.APPLICATION_TITLE = Environment.APPLICATION_LOG_TAG;
        // The two-argument call passes the subclass's mode and config to Environment before the
        // no-argument getInstance calls that follow; the tag must already be set at this point.
        Environment.getInstance(getEnvironmentMode(), getEnvironmentConfig());
        // The key is looked up as a string resource whose id Environment supplies.
        Environment.getInstance().setupMint(this, 
                getResources().getString(
                        Environment.getInstance().getSplunkKeyId()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
        	System.setProperty("http.keepAlive", "false");
        } else {
        	System.setProperty("http.keepAlive", "false");
        }
        
        // Global initialization of TLas
        try {
            SharedPreferences sp = getSharedPreferences(PREF_BASE, MODE_PRIVATE);
            String tlas = sp.getString(PREF_TLAS, null);
            // A salt is generated only when no value is stored yet, so it is created once and then
            // reused on later launches; commit writes synchronously before onCreate continues.
            if (tlas == null)
            {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(PREF_TLAS, SecureCrypto.generateSalt());
                editor.commit();
            }
        } catch (Exception ex) {
            // A failure here is logged, and startup goes on without a stored value.
            Environment.logError(Environment.APPLICATION_LOG_TAG, ex);
        }

        // Further application specific loading
        try {
            // Subclass exceptions are caught and logged so that super.onCreate below still runs.
            onApplicationCreate();
        } catch (Exception ex) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, ex);        
        }
        
        // Complete the base loading...
        super.onCreate();
    } 
    
    /**
     * Reads the device id through TelephonyManager, using the stored application as its Context;
     * it throws NullPointerException if called before onCreate has set APPLICATION.
     */
    public static final String getDeviceImei() {
        TelephonyManager telephonyManager = 
            (TelephonyManager)APPLICATION.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();        
    }
    
    public static interface ReportHandler extends ReportSender {
        
    }
    
    /**
     * Subclasses may override this to supply a different sender; onCreate installs whatever it
     * returns.
     */
    protected ReportHandler getErrorReportHandler() {
    	return new AcraReportHandler();
    }

    private class AcraReportHandler implements ReportHandler {
    	
		/**
		 * Puts the crash report's text into an Exception message so it can go through
		 * Environment.logMint; any failure there is logged rather than rethrown.
		 */
		public void send(CrashReportData report) throws ReportSenderException {
            try {
            	Exception ex = new Exception(report.toString());
            	Environment.logMint(ex);
            } catch (Exception e) {
                Environment.logError(Environment.APPLICATION_LOG_TAG, e);
            }
    	}
    }
    
    public static ApplicationBase getApplication() {
        return APPLICATION;
    }

    //
	// Abstract members...
	//
    
    protected abstract String getEnvironmentConfig();
	
	/**
	 * Returns the mode
	 * 
	 * @return
	 */
	protected abstract byte getEnvironmentMode();
	
	protected abstract String getApplicationTag();
    
    /**
     * A alternate look to the Android onCreate callback.
     */
    protected abstract void onApplicationCreate();
}
