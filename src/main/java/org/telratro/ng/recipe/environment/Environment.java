package org.telratro.ng.recipe.environment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.ApplicationBase;
import org.telratro.ng.recipe.manager.ConfigManager;
import org.telratro.ng.recipe.util.SimpleCrypto;

/**
 * This class for manage application's environment.
 * <p>
 * Implements performing operation depending of mode more convenient than macroses.
 *
 */
public class Environment
{
	
	/** <b>Used for mark application about which type of production uses: production, test etc</b> */
	public static final byte DEBUG = (byte)0x04;
	
	/** <b>Used for mark application about which type of production uses: production, test etc</b> */
	public static final byte TEST = (byte)0x02;
	
	/** <b>Used for mark application about which type of production uses: production, test etc</b> */
	public static final byte PRODUCTION = (byte)0x01;
	
	/** <b>Used for mark application about which type of mode it have: basic or extra secure</b> */
	public static final byte XSECURE = (byte)0x40;

	private static Environment instance;
	
	/** <b>Used for mark application about which type of production uses: production, test etc</b> */
	private byte MODE;
	
	/** <b>Used for mark application about which the config used, by default: how on server</b> */
	private String CONFIG;
	
	/** This constant defines kind of device locale using in application by default */
	private static final String COUNTRY =  "AU";
	private static final String LANGUAGE = "en";
	/**
	 * A fixed locale used for upper-casing and as a fallback, so output does not depend on the
	 * device settings.
	 */
	private static final Locale locale =  new Locale(LANGUAGE,COUNTRY);
	
	/** Local application tag used for application logging */
	public static String APPLICATION_LOG_TAG = "APPLICATION";

	/** Default title of application which will show to user */
	public static String APPLICATION_TITLE = "APPLICATION";
	
	/** Whether debug logging is enabled for this device by its IMEI */
	private boolean debugForThisDevice;

	private static String androidId;
	private static String deviceId;
	private static File databaseDownloadDir;
	private static File databaseDir;
	private static int appVersionCode;
	private static String appVersionName;
	private static boolean wasCheckedForRooted;
	private static boolean deviceRooted;

	private static String deviceModelInfo = null;
	private static String deviceLocaleInfo = null;
	private static String deviceOsVersion = null;

	/** Splunk mode flag for error messages */
	public static final byte SPLUNK_ON_ERROR = 1;

	/** Splunk mode flag for warning messages */
	public static final byte SPLUNK_ON_WARNING = 2;
	
	/** Splunk mode flag for info messages */
	public static final byte SPLUNK_ON_INFO = 4;	
	
	/** Splunk mode flag for debug messages */
	public static final byte SPLUNK_ON_DEBUG= 8;	
	
	/** Splunk mode flag for verbose messages */
	public static final byte SPLUNK_ON_VERBOSE= 16;	
	
	/** Flags of the message levels enabled for Splunk */
	private byte splunkMode;
	private boolean enableMintSplunkLogging;

	/** Delimiter, use in template of asset name*/
	public static final char ASSET_DELIMITER = '}';
	/**
	 * "{0}" is replaced by the current config name in getConfigAsset.
	 */
	private static final String CONFIG_ASSET = "app_properties.{0}.txt";

	/**
	 * Canonic constructor.
	 *
	 * @param mode  is mode of application
	 * @param config  is configuration for intents selection
	 */
	private Environment(byte mode, String config) {
		 MODE = mode;
		 CONFIG = config;
	};

	/**
	 * Static getter for singleton-instance of Environment object.
	 * 
	 * @param mode  is mode of application
	 */
	public static Environment getInstance(byte mode, String config) {
		// Only the first call creates the instance. Later calls return it unchanged and ignore
		// their mode and config arguments.
		if (instance == null) {
			instance = new Environment(mode, config);
			// This runs only after instance is assigned, because every logInfo and logError call
			// returns early while instance is null. Called earlier, the root check's progress
			// messages would all be dropped.
			checkForRooted();
		}
		return instance;
	}	

	/**
	 * Static getter for singleton-instance of Environment object.
	 *
	 * @return instance of Environment class or null
	 */
	public static Environment getInstance() {
		// Returns null until the two-argument getInstance has run once.
		return instance;
	}
	
	/**
	 * Setter of the config type for who what using in intent for connection.
	 *
	 * @param config - String representation of configuration, by default : how on server
	 */
	public final void setConfig(String config) {
		// The config can change only when the TEST bit is set and the PRODUCTION bit is clear. In
		// any other mode the call does nothing.
		if (isTest() && !isProduction()) {
			CONFIG = config;
		}
	}

	/**
	 * Reload mode flags. Must be called in time  of application starting.
	 *
	 *
	 */
	public final void reviseMode() {
		// Test builds keep the mode they were created with. Remote config cannot switch debugging
		// on or off for them.
		if(isTest()){
			return;
		}
		// The current debug state is the default, so a missing kDebugEnabled key leaves the DEBUG
		// bit as it was.
		boolean debugEnabled = Boolean.parseBoolean(ConfigManager.getInstance().getConfigValue("kDebugEnabled", Boolean.toString(isDebug())));
		if( debugEnabled == true ) {
			// Debugging enabled.
			MODE |= DEBUG;
		} else {
			// Debugging disabled.
			MODE |= DEBUG;
			// Setting the bit first and then toggling it always clears it, whatever its prior
			// state. For example, MODE 0x05 stays 0x05 after the OR and becomes 0x01 after the
			// XOR. A plain XOR would instead turn DEBUG on when it was off.
			MODE ^= DEBUG;
		}

		// A missing kMintEnabled key counts as false.
		enableMintSplunkLogging =  Boolean.parseBoolean(ConfigManager.getInstance().getConfigValue("kMintEnabled", "false"));
		
		/** getting in settings settings of splunk */
		splunkMode = 0;
		String enabledSplunkMode = ConfigManager.getInstance().getConfigValue("kDebugEnabledForDevices", null );
		if (enabledSplunkMode != null ) {
	 		String[] modes = enabledSplunkMode.split(",");
			// Tokens are matched exactly and case-sensitively, without trimming. Unknown tokens or
			// tokens with spaces, such as " INFO", add no flag, and an empty value leaves
			// splunkMode at 0.
			for (String mode : modes) {
				if( mode.equals("ERROR") ) {
					splunkMode |= SPLUNK_ON_ERROR;
				} else if( mode.equals("WARNING") ) {
					splunkMode |= SPLUNK_ON_WARNING;
				} else if( mode.equals("INFO") ) {
					splunkMode |= SPLUNK_ON_INFO;
				} else if( mode.equals("DEBUG") ) {
					splunkMode |= SPLUNK_ON_DEBUG;
				} else if( mode.equals("VERBOSE") ) {
					splunkMode |= SPLUNK_ON_VERBOSE;
				}
			}
		}
		
		/** getting in settings separate IMEI for debugging */
		debugForThisDevice = false;
		String enabledDebugForThisDevice = ConfigManager.getInstance().getConfigValue("kDebugEnabledForDevices", null );
		if (enabledDebugForThisDevice != null ) {
	 		// Entries are compared to the IMEI exactly, so "123, 456" matches "123" but not "456"
	 		// because of the leading space.
	 		String[] devices = enabledDebugForThisDevice.split(",");
 			String thisdeviceImei = ApplicationBase.getDeviceImei();
			// With no IMEI available, per-device debugging stays off whatever the list holds.
			if ( thisdeviceImei != null )
			{
				for (String device : devices)
				{
					if (device.equals(thisdeviceImei))
					{
						debugForThisDevice = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Depends only on the mode and on the device list read by the last reviseMode call.
	 */
	public final boolean shallDebugForDevice(final String imei) {
		return isDebug() || debugForThisDevice;
	}

	public final String getDeviceId(Context context) {
		// The id is cached only on success. If the block throws, deviceId stays null, the next
		// call tries again, and this call returns null.
		if(deviceId == null){
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Concatenating with "" turns a null result into the text "null", so hashCode
				// below never fails on null. A missing IMEI or SIM serial still adds a fixed value
				// to the hash.
				final String tmDevice = "" + tm.getDeviceId();
				final String tmSerial = "" + tm.getSimSerialNumber();
				final String androidId = "" + android.provider.Settings.Secure.getString(ActivityBase.getCurrentActivity().getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				// The high 64 bits come from the android id's hash, and the low 64 bits combine
				// the device hash (shifted into the upper half) with the serial hash. The same
				// three inputs always give the same UUID string.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				deviceId = deviceUuid.toString();
			} catch (Throwable throwable) {
				logError(Environment.APPLICATION_LOG_TAG, throwable);
			}
		}
		return deviceId;
	}

	public String getUniqueApplicationId() {
		// The package name and device id are joined with "_" and hashed. If getDeviceId returns
		// null, the text "null" takes its place, so the result is still a fixed string.
		return SimpleCrypto.md5(ActivityBase.getCurrentActivity().getPackageName()+"_"+getDeviceId(ActivityBase.getCurrentActivity()));
	}
	
	public final String getAndroidId(Context context) {
		// Cached in a static field for the process lifetime. A null result is not cached, so the
		// lookup repeats.
		if(androidId == null){
			androidId = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}
	
	/**
	 * Check is application launch in debug mode.
	 *
	 * @return <b>true</b> if launch in debug mode
	 */
	public final boolean isDebug() { 
		// byte & byte is computed as an int, so every flag, including XSECURE 0x40, tests as a
		// positive value here.
		return (MODE & DEBUG) > 0;
	}

	/**
	 * Check is application lanched in test mode.
	 *
	 * @return <b>true</b> if launch in test mode
	 */
	public final boolean isTest() { 
		return (MODE & TEST) > 0;
	}

	/**
	 * Check is application lanched in production mode.
	 * @return <b>true</b> if launch in production mode
	 */
	public final boolean isProduction() {
		return (MODE & PRODUCTION) > 0;
	}

	/**
	 * Check is application lanched in xsecure mode.
	 *
	 * @return <b>true</b> if launch in xsecure mode
	 */
	public final boolean isXtraSecure() {
		return (MODE & XSECURE) > 0;
	}

	/**
	 * Return configuration for intents filter.
	 * 
	 * @return         string representation of configuration
	 */
	public final String getConfig() { return CONFIG; }	
	
	public final String getConfigAsset() {
		// For CONFIG "uat" this gives "app_properties.uat.txt". String.replace throws
		// NullPointerException if CONFIG is null.
		return CONFIG_ASSET.replace( "{0}", this.CONFIG );
	}
		
	/**
	 * Logging some string information and throwble object with sensitive info
	 * into splunk.
	 * 
	 * @param tag
	 *            String tag to log method.
	 * @param msg
	 *            String format message what must be logged.
	 * @param th
	 *            Throwable which include information about some exception.
	 */
	public final static void logMint(String tag, String msg, Throwable th) {
		if (instance != null) {
			// The Mint API takes an Exception, so a Throwable that is not one, such as an Error,
			// is wrapped in a RuntimeException that keeps the original as its cause.
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(tag, msg, (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(tag, msg, new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info
	 * into splunk.
	 * 
	 * @param tag
	 *            String tag to log method.
	 * @param th
	 *            Throwable which include information about some exception.
	 */
	public final static void logMint(String tag, Throwable th) {
		if (instance != null) {
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(tag, th.getMessage(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(tag, th.getMessage(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info
	 * into splunk.
	 * 
	 * @param tag
	 *            String tag to log method.
	 * @param msg
	 *            String format message what must be logged.
	 */
	public final static void logMint(String tag, String msg) {
		if (instance != null) {
			// A new Exception is built only to satisfy the API, so its stack trace points at this
			// method rather than at the caller.
			com.splunk.mint.Mint.logExceptionMessage(tag, msg,  new Exception(msg));
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive info into splunk
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logMint(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(Environment.APPLICATION_LOG_TAG, msg.toString(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(Environment.APPLICATION_LOG_TAG, msg.toString(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into splunk
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logMint(Throwable th) {
		if (instance != null) {
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, th.getMessage(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, th.getMessage(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into splunk
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logMint(String msg) {
		if (instance != null) {
			com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, msg, new Exception(msg));
		}
	}



	/**
	 * Logging some string information and throwble object with sensitive info
	 * into logcat, according to FLAGS, and into splunk.
	 * 
	 * @param tag
	 *            String tag to log method.
	 * @param msg
	 *            String format message what must be logged.
	 * @param th
	 *            Throwable which include information about some exception.
	 */
	public final static void logCritical(String tag, String msg, Throwable th) {
		if (instance != null) {
			// Logcat output is gated by the DEBUG bit or the per-device flag. The Mint report
			// below is sent whenever an instance exists, regardless of either one.
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, msg, th);
			}
			
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(tag, msg, (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(tag, msg, new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into logcat,
	 * according to FLAGS, and into splunk
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logCritical(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, th.getMessage(), th);
			}
			
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(tag, th.getMessage(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(tag, th.getMessage(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into logcat,
	 * according to FLAGS, and into splunk
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logCritical(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, msg);
			}
			
			com.splunk.mint.Mint.logExceptionMessage(tag, msg, new Exception(msg));
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive info into logcat,
	 * according to FLAGS, and into splunk
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logCritical(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
			
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(Environment.APPLICATION_LOG_TAG, msg.toString(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(Environment.APPLICATION_LOG_TAG, msg.toString(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into logcat,
	 * according to FLAGS, and into splunk
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logCritical(Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(APPLICATION_LOG_TAG, th.getMessage(), th);
			}
			
			if(th instanceof Exception){
				com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, th.getMessage(), (Exception)th);
			}else{
				com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, th.getMessage(), new RuntimeException((th)));
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive info into logcat,
	 * according to FLAGS, and into splunk
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logCritical(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(APPLICATION_LOG_TAG, msg);
			}
			
			com.splunk.mint.Mint.logExceptionMessage(APPLICATION_LOG_TAG, msg, new Exception(msg));
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logError(String tag, String msg, Throwable th) {
		// Writes only to logcat. Nothing from the logError family reaches Mint.
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, msg, th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logError(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, th.getMessage(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logError(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(tag, msg);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logError(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logError( Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(Environment.APPLICATION_LOG_TAG, th.getMessage(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logError(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.e(APPLICATION_LOG_TAG, msg);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logWarning(String tag, String msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(tag, msg, th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logWarning(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(tag, th.getMessage(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logWarning(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(tag, msg);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logWarning(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logWarning(Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(Environment.APPLICATION_LOG_TAG, th.getMessage(), th);
			}
 		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logWarning(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.w(APPLICATION_LOG_TAG, msg);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logInfo(String tag, String msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(tag, msg, th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logInfo(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(tag, th.getMessage(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logInfo(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(tag, msg);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logInfo(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logInfo( Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(Environment.APPLICATION_LOG_TAG, th.getMessage(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logInfo(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.i(APPLICATION_LOG_TAG, msg);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logDebug(String tag, String msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.d(tag, msg, th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logDebug(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.d(tag, th.getMessage(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logDebug(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.d(tag, msg);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logDebug(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0|| getInstance().debugForThisDevice){
				Log.d(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logDebug(Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.d(Environment.APPLICATION_LOG_TAG, th.getMessage(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logDebug(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.d(APPLICATION_LOG_TAG, msg);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logVerbose(String tag, String msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(tag, msg, th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logVerbose(String tag, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(tag, th.getMessage(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param tag        String tag to log method
	 * @param msg        String format message what must be logged
	 */
	public final static void logVerbose(String tag, String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(tag, msg);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String.CharSequence  format message what must be logged
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logVerbose(CharSequence  msg, Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(Environment.APPLICATION_LOG_TAG, msg.toString(), th);
			}
		}
	}
	
	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param th         Throwable which include information about some exception
	 */
	public final static void logVerbose( Throwable th) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(Environment.APPLICATION_LOG_TAG, th.getMessage(), th);
			}
		}
	}

	/**
	 * Logging some string information and throwble object with sensitive information into logcat
	 * 
	 * @param msg        String format message what must be logged
	 */
	public final static void logVerbose(String msg) {
		if (instance != null) {
			if ((instance.MODE & DEBUG) > 0 || getInstance().debugForThisDevice){
				Log.v(APPLICATION_LOG_TAG, msg);
			}
		}
	}

	/** Return Url for download config from the server */
	public final static String getConfigUrl()
    {
        String url = WebService.CONFIG_DOWNLOAD_URL.PRODUCTION.value;
        // Any mode without the PRODUCTION bit, including a test build, uses the test URL.
        if(!getInstance().isProduction()){
            url = WebService.CONFIG_DOWNLOAD_URL.TEST.value;
        }
        // Fills the {versionCode} and {brand} placeholders. A version code that failed to load is
        // inserted as 0.
        return url.replace("{versionCode}",""+getAppVersionCode()).replace("{brand}", ActivityBase.getCurrentActivity().getString(R.string.brand_package));
    }

	/** Return Url for download database from the server */
	public final static String getDatabaseUrl()
	{
		// The dot is escaped because replaceAll takes a regex. For example,
		// "org.telratro.ng.recipe" becomes "orgbankingngrecipe".
		String packageName = ActivityBase.getCurrentActivity().getPackageName().replaceAll("\\.", "");
		// The production URL is keyed by app version code, and the test URL by the current config
		// name in place of {environment}.
		return getInstance().isProduction() ? WebService.DATABASE_DOWNLOAD_URL.PRODUCTION.value.replace("{package}",packageName).replace("{version}",""+getAppVersionCode()) : WebService.DATABASE_DOWNLOAD_URL.TEST.value.replace("{package}",packageName).replace("{environment}",getInstance().CONFIG);
	}

	/** Return the version code of the application */
	public static final int getAppVersionCode()
	{
		// 0 means not loaded yet. A failed lookup leaves it 0, so the next call tries again.
		if(appVersionCode==0){
			try
			{
				appVersionCode = ActivityBase.getCurrentActivity().getAppVersionCode();
			}
			catch(Throwable th)
			{
				logError(APPLICATION_LOG_TAG, th);
			}
		}
		return appVersionCode;
	}
	
	/** Return the version name of the application */
	public static final String getAppVersionName()
	{
		// A failed lookup leaves the value null, so the next call tries again.
		if(appVersionName==null){
			try
			{
				appVersionName = ActivityBase.getCurrentActivity().getAppVersion();
			}catch(Exception e)
			{
				Environment.logError(APPLICATION_LOG_TAG, e.getMessage(), e);
			}
		}
		return appVersionName;
	}

	/** Return the directory for downloaded database files */
	public static final File getDatabaseDownloadDirectory()
	{
		if(databaseDownloadDir==null){

			// The directory is only named here, not created. Callers must create it before writing
			// into it.
			File fileDir = ActivityBase.getCurrentActivity().getFilesDir();
			databaseDownloadDir = new File(fileDir,"downloaded");
		}
		return databaseDownloadDir;
	}
	
	/** Return the directory for active database files */
	public static final File getDatabaseDirectory()
	{
		if(databaseDir==null){
			// The database file name is used only to find its parent directory. mkdirs makes sure
			// that directory exists before it is returned.
			databaseDir = ActivityBase.getCurrentActivity().getDatabasePath("a.db").getParentFile();
			databaseDir.mkdirs();
		}
		return databaseDir;
	}

	/** Check for test keys, superuser.apk, busybox and ability to access /data/data; these may indicate the device is rooted */
	private static final void checkForRooted()
	{
		// The flag is set before any check runs, so the chain runs at most once per process even
		// if a later step throws.
		if(!wasCheckedForRooted){
			wasCheckedForRooted = true;
			Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by test key build tags");
			String tags;
			tags = Build.TAGS;
			// The checks run in a fixed order and stop at the first one that reports root. Later
			// probes, such as starting a process, are skipped when an earlier one matches.
			if (tags != null && tags.contains("test-keys")) {
				deviceRooted = true;
				Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by test key build tags");
			} else {
				Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by presence of superuser");
				try {
					// Only the existence of this fixed path is checked, not whether it can be
					// read.
					deviceRooted = new File("/system/app/Superuser.apk").exists();
				} catch (Exception e) {
					logError(APPLICATION_LOG_TAG, e);
				}
				if (deviceRooted) {
					Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by presence of superuser");
				} else {
					Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by accessing /data/data");
					try {
						// File.listFiles returns null when the directory cannot be read. The
						// resulting NullPointerException is caught below, and deviceRooted stays
						// false.
						deviceRooted = new File("/data/data").listFiles().length > 0;
					} catch (Exception e) {
						logError(APPLICATION_LOG_TAG, e);
					}
					if (deviceRooted) {
						Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by accessing /data/data");
					} else {
						Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by busybox");
						try {
							// canRead returns false when the file is absent, so no separate
							// existence check is needed.
							deviceRooted = new File("/system/xbin/busybox")
									.canRead();
						} catch (Exception e) {
							logError(APPLICATION_LOG_TAG, e);
						}
						if (deviceRooted) {
							Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by busybox");
						} else {

							Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by /xbin/which command");
							Process localProcess = null;
							try {
								ArrayList<String> fullResponse = new ArrayList<String>();
								// which prints the path of su only when it finds it, so any output
								// line counts as root. If the which binary itself is absent, exec
								// throws, the error is caught, and the result stays false.
								localProcess = Runtime.getRuntime()
										.exec(new String[]{"/system/xbin/which", "su"});
								BufferedWriter localBufferedWriter = new BufferedWriter(
										new OutputStreamWriter(localProcess
												.getOutputStream()));
								BufferedReader localBufferedReader = new BufferedReader(
										new InputStreamReader(localProcess
												.getInputStream()));
								String response = null;
								while ((response = localBufferedReader
										.readLine()) != null) {
									fullResponse.add(response);
								}

								// An empty output leaves the result false and moves on to the next
								// location of which.
								deviceRooted = !fullResponse.isEmpty();
							} catch (Exception e) {
								logError(APPLICATION_LOG_TAG, e);
							} finally {
								if (localProcess != null) {
									localProcess.destroy();
								}
							}

							if (deviceRooted) {
								Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by /xbin/which command");
							} else {

								Environment.logInfo(APPLICATION_LOG_TAG, "Checking system root by /bin/which command");
								localProcess = null;
								try {
									ArrayList<String> fullResponse = new ArrayList<String>();
									localProcess = Runtime.getRuntime()
											.exec(new String[]{"/system/bin/which", "su"});
									BufferedWriter localBufferedWriter = new BufferedWriter(
											new OutputStreamWriter(localProcess
													.getOutputStream()));
									BufferedReader localBufferedReader = new BufferedReader(
											new InputStreamReader(localProcess
													.getInputStream()));
									String response = null;
									while ((response = localBufferedReader
											.readLine()) != null) {
										fullResponse.add(response);
									}

									deviceRooted = !fullResponse.isEmpty();
								} catch (Exception e) {
									logError(APPLICATION_LOG_TAG, e);
								} finally {
									if (localProcess != null) {
										localProcess.destroy();
									}
								}

								if (deviceRooted) {
									Environment.logInfo(APPLICATION_LOG_TAG, "The system may be rooted by /bin/which command");
								}
							}
						}
					}
				}
			}
		}
	}
        
    public final static boolean isDeviceRooted()
    {
    	return deviceRooted;
    }
    
	public final void startMintTransaction(String name) {
		com.splunk.mint.Mint.transactionStart(name);
	}

	public final void stopMintTransaction(String name) {
		com.splunk.mint.Mint.transactionStop(name);
	}

	public final void cancelMintTransaction(String name, String reason) {
		com.splunk.mint.Mint.transactionCancel(name, reason);
	}

	public final void setupMint(Context context, String key) {
		// Network monitoring is turned off before the session starts, so the setting is in place
		// when the session begins.
		com.splunk.mint.Mint.disableNetworkMonitoring();
		com.splunk.mint.Mint.initAndStartSession(context, key);
	}

	public final void setSplunkUserId(String userId) {
		// Null or empty ids are ignored, leaving any identifier set earlier.
		if(userId != null && userId.length() > 0 ){
			com.splunk.mint.Mint.setUserIdentifier(userId);
		}
	}


	public final int getSplunkKeyId() {
		// Builds with the DEBUG bit report under the test key, and all others under the production
		// key. This reads the singleton field, so the instance must exist.
		return ( instance.MODE & DEBUG) > 0 ? R.string.splunk_key_test : R.string.splunk_key_prod;
	}

	public static String getDeviceInfo()
	{		
		if(deviceModelInfo == null){
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// When the model name already starts with the manufacturer name, the manufacturer is
			// not repeated. For example, "Samsung" with "SM-G900" gives "SAMSUNG SM-G900".
			if (model.startsWith(manufacturer)) {
				// Upper-casing uses the fixed app locale, so the result does not change with the
				// device language.
				deviceModelInfo = model.toUpperCase(getLocale());
			} else {
				deviceModelInfo = (manufacturer + " " + model).toUpperCase(getLocale());
			}
		}		
		return deviceModelInfo;
	}
	
	public static String getDeviceLocale(){
		if(deviceLocaleInfo == null){
			Locale systemLocale = Resources.getSystem().getConfiguration().locale;
			// The name is shown in the default locale. The fixed en_AU locale is used only when
			// the system reports none, and the first result is cached even if the device language
			// changes later.
			deviceLocaleInfo = systemLocale != null ? systemLocale.getDisplayName() :  Environment.locale.getDisplayName();
		}
		return deviceLocaleInfo;
	}
	
	public static Locale getLocale(){
		return locale;
	}

	public static String getDeviceOSVersion()
	{
		if(deviceOsVersion == null) {
			// Read once and cached, since the release string does not change while the process
			// runs.
			deviceOsVersion = android.os.Build.VERSION.RELEASE;
		}
		return deviceOsVersion;
	}

public static final class WebService {
    public enum CONFIG_DOWNLOAD_URL {
        /**
         * Enum constants are built once, when this enum is first used. The URL strings are read
         * from whatever activity is current at that moment and stay fixed for the rest of the
         * process, so an activity must exist before the first call to getConfigUrl.
         */
        PRODUCTION(ActivityBase.getCurrentActivity().getString(R.string.CONFIG_URL)),
        TEST(ActivityBase.getCurrentActivity().getString(R.string.TEST_CONFIG_URL));
        public final String value;
        private CONFIG_DOWNLOAD_URL(String value){
            this.value = value;
        }
    }

	public enum DATABASE_DOWNLOAD_URL {
		PRODUCTION("https://download.bank.example/locator/android/{package}/{version}/databases/"),
		TEST("https://download.bank.example/locator/mad/android/{package}/{environment}/databases/");
		public final String value;

		private DATABASE_DOWNLOAD_URL(String value) {
			this.value = value;
		}
	}
}
}
