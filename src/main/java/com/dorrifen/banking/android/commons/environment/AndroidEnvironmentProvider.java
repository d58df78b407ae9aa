/*
 * Collects device, build and app identity details for the rest of the banking code behind the
 * EnvironmentProvider interface. The constructor reads the debuggable flag and the package version
 * once. isReleaseBuild then gates the debug-only switches kept in default SharedPreferences: the
 * constructor seeds them, and shouldIgnoreSslCertificates and shouldLogHttpContent read them back.
 * Identifiers come from platform services, from a UUID persisted through Preferences, or are made
 * fresh on each call. getAppVersionString builds the capability string from fixed fragments plus
 * optional ones chosen by Config flags and stored trust and root values.
 */
package com.dorrifen.banking.android.commons.environment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.dorrifen.banking.android.commons.preferences.Keys;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.environment.EnvironmentProvider;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.services.Environment;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AndroidEnvironmentProvider implements EnvironmentProvider {

    private static final String TAG = AndroidEnvironmentProvider.class.getSimpleName();

    /**
     * Application passed to the constructor, used for package lookups, system services and the
     * default SharedPreferences.
     */
    private Application context;

    /**
     * True when the manifest marks the app debuggable; isReleaseBuild returns its negation, so
     * every debug-only switch depends on this flag.
     */
    private boolean debug;

    /**
     * Both version fields stay empty when the package lookup in the constructor throws.
     */
    private String versionName = "";

    private String versionCode = "";

    /**
     * Keys of the debug-only switches in default SharedPreferences, seeded by the constructor
     * outside release builds.
     */
    public static final String PREF_KEY_ENVRIONMENT = "test_env";

    public static final String PREF_KEY_IGNORE_SSL = "test_ignore_ssl";

    public static final String PREF_KEY_LOG_HTTP = "test_debug_http";

    private static final String WBC_APP_NAME_COOKIE = "Android-MobBank";

    /**
     * Fixed core of getAppVersionString; its opening parenthesis is closed by the final ")"
     * argument there.
     */
    private static final String APP_VERSION_STRING = "(exit/1.0_estmt/1.0_popup/1.0_contactLookup,mobile/1.0";

    private static final String SMS_APP_ACTION_VERSION = "_sms/1.0";

    private static final String MOGO_APP_ACTION_VERSION = "_mogo/1.0";

    private static final String CONNECT_APP_ACTION_VERSION = "_connect/1.0";

    private static final String DEVICE_NOT_TRUSTED_APP_ACTION_VERSION = "_status/1.0";

    /**
     * Config keys read by getMogoAppVersion and getConnectAppVersion, each defaulting to false
     * when absent.
     */
    private static final String MOGO_SDK_ENABLED = "mogo.enabled";

    private static final String CONNECT_SDK_ENABLED = "connect.enabled";
    /**
     * Shared by all instances; getAndroidId fills it on first use and looks it up again only while
     * it is still null.
     */
    private static String ANDROID_ID;

    public AndroidEnvironmentProvider(Application context) {
        this.context = context;
        // Any nonzero result of the bitwise test means FLAG_DEBUGGABLE is set, i.e. a debug build.
        this.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            // versionCode is an int, stored as text so getClientVersionCode can return it as is.
            versionCode = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(TAG, "Failed to resolve package name", ex);
        }


        // Defaults are written only for absent keys, so values a tester already chose survive
        // restarts.
        if (!isReleaseBuild()) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

            boolean changesPending = false;

            if (!sharedPrefs.contains(PREF_KEY_ENVRIONMENT)) {
                changesPending = true;
                sharedPrefsEditor.putString(PREF_KEY_ENVRIONMENT, Environment.PROD.name());
            }

            if (!sharedPrefs.contains(PREF_KEY_IGNORE_SSL)) {
                changesPending = true;
                sharedPrefsEditor.putBoolean(PREF_KEY_IGNORE_SSL, false);
            }

            if (!sharedPrefs.contains(PREF_KEY_LOG_HTTP)) {
                changesPending = true;
                sharedPrefsEditor.putBoolean(PREF_KEY_LOG_HTTP, false);
            }

            // commit writes synchronously, and it is skipped when no key was missing.
            if (changesPending) {
                sharedPrefsEditor.commit();
            }
        }
    }

    public boolean isReleaseBuild() {
        return !debug;
    }

    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public String getAndroidId() {

        if (ANDROID_ID == null) {
            ANDROID_ID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return ANDROID_ID;
    }


    /**
     * On first call creates a persistent install id: a random UUID's 36 characters minus its four
     * hyphens gives 32 hex characters, stored under APPLICATION_UNIQUE_ID so later calls return
     * the same value.
     */
    public String getUniqueId() {

        String id = Preferences.getValue(Keys.APPLICATION_UNIQUE_ID);
        if (id == null) {
            UUID uuid = java.util.UUID.randomUUID();
            String formatUniqueId = uuid.toString().replaceAll("-", "");

            Preferences.setValue(Keys.APPLICATION_UNIQUE_ID, formatUniqueId);

            id = formatUniqueId;
        }

        return id;
    }

    /**
     * Unlike getUniqueId nothing is stored; each call yields a new 32-character value.
     */
    public String getCorrelationId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }

    /**
     * Runs the heuristics in order and returns true at the first hit; each file probe has its own
     * catch, so an error only skips that probe and the next one still runs.
     */
    public boolean isDeviceRooted() {

        Log.debug(TAG, "Checking system root by test key build tags");

        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            Log.debug(TAG, "The system may be rooted by test key build tags");
            return true;
        }

        Log.debug(TAG, "Checking system root by presence of superuser");
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                Log.debug(TAG, "The system may be rooted by presence of superuser");
                return true;
            }
        } catch (Throwable ignored) {
        }

        Log.debug(TAG, "Checking system root by accessing /data/data");
        try {
            // To access the /data folder requires root access by default...
            File dataFolder = new File("/data/data");
            // listFiles returns null when the directory cannot be listed; the resulting exception
            // is swallowed and the checks continue.
            if (dataFolder.listFiles().length > 0) {
                Log.debug(TAG, "The system may be rooted by accessing /data/data");
                return true;
            }
        } catch (Throwable ignored) {
        }

        Log.debug(TAG, "Checking system root by busybox");
        try {
            File busyboxFile = new File("/system/xbin/busybox");
            if (busyboxFile.canRead()) {
                Log.debug(TAG, "The system may be rooted by busybox");
                return true;
            }
        } catch (Throwable ignored) {
        }

        // Last probe: looks for an su file in the fixed directory list of findBinary.
        if (findBinary("su")) {
            Log.debug(TAG, "The system may be rooted by su binary");
            return true;
        }

        return false;
    }

    /**
     * Outside release builds, any environment other than PROD forces true; on PROD the stored
     * switch decides.
     */
    public boolean shouldIgnoreSslCertificates() {
        if (isReleaseBuild()) {
            // never ignore certificate errors in release build!
            return false;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key passes an empty default name to fromName; whatever it returns is compared
        // against PROD below.
        Environment env = Environment.fromName(sharedPrefs.getString(PREF_KEY_ENVRIONMENT, ""));

        if (env != Environment.PROD) {
            return true;
        } else {
            return sharedPrefs.getBoolean(PREF_KEY_IGNORE_SSL, false);
        }
    }

    public boolean shouldLogHttpContent() {
        if (isReleaseBuild()) {
            // never log HTTP content in Release Build!
            return false;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREF_KEY_LOG_HTTP, false);
    }

    /**
     * Returns true as soon as one listed directory holds a file of that name; for "su" it tries
     * /sbin/su, then /system/bin/su, and so on.
     */
    private boolean findBinary(String binaryName) {
        boolean found = false;

        String[] places = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public String getClientPlatform()
    {
        return "Android";
    }

    @Override
    public String getClientVersionName()
    {
        return versionName;
    }

    @Override
    public String getClientVersionCode()
    {
        return versionCode;
    }


    @Override
    public String getHttpUserAgent()
    {
        // With versionName 5.2, OS release 9 and language en this gives Banking-WBC/5.2(Android;
        // 9; manufacturer; model; en), with no space before the parenthesis.
        String userAgent = "Banking-WBC" + "/" + this.getClientVersionName() + "(" + this.getClientPlatform() + "; " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + "; " + Build.MODEL + "; " + Locale.getDefault().getLanguage() + ")";
        return userAgent;
    }

    @Override
    public String getDevicePrint()
    {
        // Returns the same constant on every call; nothing about the running device is read.
        return "version%3D1%26pm%5Ffpua%3Dmozilla%2F5%2E0%20%28linux%3B%20android%204%2E4%2E2%3B%20sm%2Dn9005%20build%2Fkot49h%29%20applewebkit%2F537%2E36%20%28khtml%2C%20like%20gecko%29%20version%2F4%2E0%20chrome%2F30%2E0%2E0%2E0%20mobile%20safari%2F537%2E36%7C5%2E0%20%28Linux%3B%20Android%204%2E4%2E2%3B%20SM%2DN9005%20Build%2FKOT49H%29%20AppleWebKit%2F537%2E36%20%28KHTML%2C%20like%20Gecko%29%20Version%2F4%2E0%20Chrome%2F30%2E0%2E0%2E0%20Mobile%20Safari%2F537%2E36%7CLinux%20armv7l%26pm%5Ffpsc%3D32%7C360%7C640%7C640%26pm%5Ffpsw%3D%26pm%5Ffptz%3D11%26pm%5Ffpln%3Dlang%3Den%2DAU%7Csyslang%3D%7Cuserlang%3D%26pm%5Ffpjv%3D1%26pm%5Ffpco%3D1";
    }

    /**
     * Get the version string for a given application.
     *
     * @param component the component (usually an application id or package name).
     * @return version string of the component, otherwise null if component
     * does not resolve or is not present on the device.
     */
    @Override
    public String getComponentVersion(String component)
    {
        PackageManager packageManager = context.getPackageManager();

        try
        {
            // An unknown package makes this throw NameNotFoundException, which is logged and ends
            // in the null return.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(component, 0);

            if (applicationInfo != null)
            {
                // The empty-string prefix turns a null versionName into the text "null" rather
                // than returning null.
                return "" + packageManager.getPackageInfo(component, 0).versionName;
            }
        }

        catch (PackageManager.NameNotFoundException ex)
        {
            Log.error(TAG, "Failed to resolve package name", ex);
        }

        return null;
    }

    @Override
    public String getApplicationName()
    {
        return "WBC";
    }

    @Override
    public String getAppVersionString()
    {
        // Eight slots: app name, version, fixed core, then the Mogo, device-status and Connect
        // fragments (each possibly empty), the SMS fragment and the closing parenthesis. With
        // version 5.2, only Connect enabled and a trusted, unrooted device:
        // Android-MobBank-WBC/5.2(exit/1.0_estmt/1.0_popup/1.0_contactLookup,mobile/1.0_connect/1.0_sms/1.0).
        return String.format("%s/%s%s%s%s%s%s%s", getAppNameString(), getClientVersionName(), APP_VERSION_STRING, getMogoAppVersion(), getDeviceSafeAppVersion(), getConnectAppVersion(), SMS_APP_ACTION_VERSION, ")");
    }

    @Override
    public String getAppNameString()
    {
        return String.format("%s-%s", WBC_APP_NAME_COOKIE, getApplicationName());
    }

    @Override
    public String getMogoAppVersion()
    {
        return Config.get(MOGO_SDK_ENABLED, false) ?  MOGO_APP_ACTION_VERSION : "";
    }

    @Override
    public String getConnectAppVersion()
    {
        return Config.get(CONNECT_SDK_ENABLED, false) ? CONNECT_APP_ACTION_VERSION : "";
    }

    @Override
    public String getVisitorId()
    {
        // Reads the visitor id from the analytics library's shared instance.
        ADMS_Measurement measure = ADMS_Measurement.sharedInstance();
        return measure.getVisitorID();
    }

    @Override
    public boolean isApplicationInstalled(String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            // Only whether this lookup throws matters; the returned activity details are
            // discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public String getDeviceSafeAppVersion() {

        // A missing trust value counts as trusted and a missing root value as not rooted, so with
        // neither stored this returns an empty string.
        boolean deviceNotTrusted = Preferences.getValue(Keys.PREF_IS_DEVICE_TRUSTED,
                true) == false;


        boolean deviceRooted = Preferences.getValue(Keys.PREF_IS_ROOTED,
                false) == true;

        if (deviceNotTrusted || deviceRooted) // !(Trust && !root)
        {
            return DEVICE_NOT_TRUSTED_APP_ACTION_VERSION;

        } else {
            return "";
        }

    }


}
