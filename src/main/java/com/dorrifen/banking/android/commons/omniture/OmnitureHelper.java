/*
 * Loads two JSON assets, one with library and common tracking settings and one with per-page
 * tracking definitions, and pushes their values into the shared ADMS_Measurement instance.
 * loadConfiguration must run before any tracking call, because nearly every method reads
 * omnitureConfiguration, and loadTrackingEvents must run before the key-based trackPage. A
 * key-based page hit builds its details in getTrackingInfo by merging the page entry with its
 * page-type and step entries and filling in ${...} placeholders. It then sets page-specific
 * variables in trackPage(name, meta, connection) and sends the hit from trackPageCommon. Every hit
 * first goes through addCommonTrackingParameters, which clears the library's variables and
 * rewrites the shared ones, so per-hit values must be set after it.
 */
package com.dorrifen.banking.android.commons.omniture;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.omniture.model.AccessibilityEnable;
import com.dorrifen.banking.android.commons.omniture.model.OmniConfig;
import com.dorrifen.banking.android.commons.omniture.model.OmnitureCommonPerScreenParams;
import com.dorrifen.banking.android.commons.omniture.model.OmnitureCommonTrackingParams;
import com.dorrifen.banking.android.commons.omniture.model.OmnitureSetup;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.accessibility.AccessibilityProvider;
import com.dorrifen.banking.commons.json.JsonParserException;
import com.dorrifen.banking.commons.json.JsonParserFactory;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class to track the interaction.
 */
public enum OmnitureHelper {

    /**
     * The single instance; the loaded configuration, event list and cached brand and app fields
     * live here and are shared by every caller.
     */
    INSTANCE;

    private static final String TAG = OmnitureHelper.class.getSimpleName();

    /**
     * 30 * 60 = 1800, passed to setLifecycleSessionTimeout on every pass through
     * addCommonTrackingParameters.
     */
    private static final int SESSION_TIMEOUT = 30 * 60;

    /**
     * Read through context.getAssets(); this one is parsed into OmniConfig, the next into a raw
     * map keyed by TrackingType prefixes.
     */
    private static final String OMNITURE_JSON_CONFIG_FILE = "OmnitureConfig.json";
    private static final String OMNITURE_JSON_EVENT_FILE = "WBCAndroidTrackingConfig.json";

    /**
     * Splits incoming page names into segments in trackPageCommon and joins the pageType, formName
     * and pageName prefix in trackPage.
     */
    private static final String PAGE_NAME_SEPARATOR = ":";

    /**
     * Passed to setOfflineThrottleDelay each time the common parameters are applied, together with
     * OFFLINE_LIMIT for setOfflineHitLimit.
     */
    private static final int OFFLINE_DELAY = 5000;

    private static final int OFFLINE_LIMIT = 15;
    private static final String TRACKING_SEPARATOR = ":";
    /**
     * Key into the experience map in trackPageNames; addCommonTrackingParameters reads the same
     * key as a literal.
     */
    private static final String MOBILE = "mobile";

    /**
     * Stays null until loadConfiguration succeeds and doubles as the loaded flag; a parse failure
     * leaves it null, so a later loadConfiguration call tries again.
     */
    private OmniConfig omnitureConfiguration;

    /**
     * Top-level keys are TrackingType prefixes such as "pageKey" and "pageType", each mapping to
     * nested maps of page definitions; null until loadTrackingEvents runs.
     */
    private Map<String, Object> omnitureEventList;

    /**
     * Abbreviated day name plus 24-hour time in the default locale, applied to the rounded time in
     * addCommonTrackingParameters.
     */
    private DateFormat dateFormatter = new SimpleDateFormat("EEE HH:mm");

    /**
     * brand, appName and appPlatform are copied from the configuration in updateConfiguration and
     * are null before it runs.
     */
    private String brand;

    private String appName;

    private String appPlatform;

    public String getAppName() {
        return appName;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Runs the file load and library setup only while no configuration is held, so repeated calls
     * are no-ops. updateConfiguration needs the parsed configuration, so the file load must come
     * first.
     */
    public void loadConfiguration(Context context) throws OmnitureConfigurationException {
        if (INSTANCE.omnitureConfiguration == null) {
            INSTANCE.loadConfigurationFromFile(context);
            INSTANCE.updateConfiguration(context);
        }
    }

    private void loadConfigurationFromFile(Context context) throws OmnitureConfigurationException {
        String exceptionMsgIfFails = "Failed to load omniture configuration";

        // try-with-resources closes the asset stream; I/O and parse failures are both logged and
        // rethrown wrapped in OmnitureConfigurationException.
        try (InputStream trackingConfig = context.getAssets().open(OMNITURE_JSON_CONFIG_FILE)) {
            JsonParserFactory parserFactory = JsonParserFactory.newInstance();
            omnitureConfiguration = parserFactory.newJsonParser().parse(trackingConfig, OmniConfig.class);
        } catch (IOException | JsonParserException e) {
            Log.error(TAG, exceptionMsgIfFails, e);
            throw new OmnitureConfigurationException(exceptionMsgIfFails, e);
        }
    }

    /**
     * Not guarded, so each call rereads the asset and replaces the whole event list. The JSON is
     * parsed as a raw HashMap, so nested values keep whatever types the parser produces.
     */
    public void loadTrackingEvents(Context context) throws OmnitureEventException {
        String exceptionMsgIfFails = "Failed to load omniture event list";

        try (InputStream trackingConfig = context.getAssets().open(OMNITURE_JSON_EVENT_FILE)) {
            JsonParserFactory parserFactory = JsonParserFactory.newInstance();
            omnitureEventList = parserFactory.newJsonParser().parse(trackingConfig, HashMap.class);
        } catch (IOException | JsonParserException e) {
            Log.error(TAG, exceptionMsgIfFails, e);
            throw new OmnitureEventException(exceptionMsgIfFails, e);
        }
    }

    /**
     * Sets the common variables with the current connection type before startActivity so the
     * lifecycle hit carries them, then clears them. Library exceptions are logged as warnings and
     * not rethrown.
     */
    public void startActivity(Context context) {

        ADMS_Measurement measurement =
                ADMS_Measurement.sharedInstance(context);

        // set the common tracking parameters before starting
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));

        try {
            measurement.startActivity(context);
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

    }

    /**
     * Mirrors startActivity for stopActivity: common variables first, stop, then clear; exceptions
     * are logged and swallowed.
     */
    public void stopActivity(Context context) {
        ADMS_Measurement measurement =
                ADMS_Measurement.sharedInstance(context);

        // set the common tracking parameters before stopping
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));

        try {
            measurement.stopActivity();
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

    }

    private Object getTrackingParam(TrackingType trackingType, String key) {
        // Takes the section for the tracking type, then the entry for the key. It needs
        // loadTrackingEvents to have run and the section to exist, or the cast map is null and
        // this throws; an absent key returns null.
        return ((Map) omnitureEventList.get(trackingType.getKeyPrefix())).get(key);
    }

    /**
     * Each key must be a decimal string naming the variable index, and each value is sent as its
     * toString. For example, {"12":"login"} becomes setEvar(12, "login"). A non-numeric key throws
     * NumberFormatException, and a null value throws on toString.
     */
    private void setEvars(ADMS_Measurement measure, @NonNull Map<String, Object> dict){

        for(Map.Entry<String, Object> entry : emptyIfNull(dict.entrySet())) {
            measure.setEvar(Integer.parseInt(entry.getKey()), entry.getValue().toString());
        }
    }

    /**
     * Same key-to-index rule as setEvars, applied to props.
     */
    private void setProps(ADMS_Measurement measure, @NonNull Map<String, Object> dict){

        for(Map.Entry<String, Object> entry : emptyIfNull(dict.entrySet())) {
            measure.setProp(Integer.parseInt(entry.getKey()), entry.getValue().toString());
        }
    }

    /**
     * Same key-to-index rule as setEvars, applied to list variables.
     */
    private void setLists(ADMS_Measurement measure, @NonNull Map<String, Object> dict){

        for(Map.Entry<String, Object> entry : emptyIfNull(dict.entrySet())) {
            measure.setListVar(Integer.parseInt(entry.getKey()), entry.getValue().toString());
        }
    }

    private String getAppDisplayName() {
        // With appName "app" and platform "android", this gives "app-android".
        return appName + "-" + appPlatform;
    }

    private String getAppVersion() {
        // Prefixes the display name with the brand, e.g. "b:app-android". It is the root of every
        // page name and hierarchy value built in trackPageCommon.
        return String.format("%s:%s", brand, getAppDisplayName());
    }

    private String getPListVersion() {
        return omnitureConfiguration.getPlistVersion();
    }

    /**
     * Forwards the connectivity state to the library.
     */
    public void toggleTracking(Context context, boolean online) {
        ADMS_Measurement measure =
                ADMS_Measurement.sharedInstance(context);

        if (online) {
            measure.setOnline();
        } else {
            measure.setOffline();
        }
    }

    /**
     * Every hit runs this first. It reapplies the library limits, clears all variables and then
     * sets the shared eVars, props, hierarchy, channel, time, connection, visitor id and global
     * events. Anything a caller set before this call is lost, so page- or event-specific values
     * must follow it.
     */
    private void addCommonTrackingParameters(Context context, NetworkCheck.ConnectionType connectionType) {

        ADMS_Measurement measure =
                ADMS_Measurement.sharedInstance(context);
        OmnitureCommonTrackingParams trackingParams =
                omnitureConfiguration.getOmnitureCommonTrackingParams();
        OmnitureCommonPerScreenParams screenParams = omnitureConfiguration.getOmnitureCommonPerScreenParams();

        // Shadows the field and holds the display name "app-android", not the bare app name.
        String appName = getAppDisplayName();
        String experienceVal = (String) trackingParams.getExperience().get("mobile");
        String versionName = getVersionName(context);
        String deviceOSVersion = Build.VERSION.RELEASE;
        String deviceModel = StringUtil.toLowerCase(Build.MANUFACTURER + " " + Build.MODEL);
        // Joins experience, display name, package version, lower-cased maker and model, and OS
        // release, e.g. "exp:app-android:1.2.0:maker model:9". A missing package version prints as
        // "null".
        String fullVersionString = String.format("%s:%s:%s:%s:%s", experienceVal, appName, versionName, deviceModel, deviceOSVersion);
        // The configured pattern may use %@ placeholders; pListStringFormat converts them before
        // formatting.
        String trackingFormat = trackingParams.getOmnitureVersion();
        String versionStringFormat = context.getResources().getString(R.string.app_build);

        measure.setLifecycleSessionTimeout(SESSION_TIMEOUT);
        measure.setOfflineThrottleDelay(OFFLINE_DELAY);
        measure.setOfflineHitLimit(OFFLINE_LIMIT);

        // Called after the limits are set and before any variable, so stale variables from an
        // earlier hit cannot leak into this one.
        measure.clearVars();

        // app section format: brand:app:appName-platform
        measure.setAppSection(String.format("%s:app:%s", brand, appName));

        String platformAppVersion = getAppVersion();

        // The eVar indices arrive as strings in the configuration; a missing or non-numeric one
        // throws NumberFormatException. The generic eVar map below can overwrite these three slots
        // if indices coincide, while the app-version eVar is written after it and wins.
        measure.setEvar(Integer.parseInt(trackingParams.getPlatformEvar()), platformAppVersion);
        measure.setEvar(Integer.parseInt(trackingParams.getBrandEvar()), brand);
        measure.setEvar(Integer.parseInt(trackingParams.getEperienceEvar()), experienceVal);

        setEvars(measure, trackingParams.getEvars());

        measure.setEvar(Integer.parseInt(trackingParams.getAppVersionEvar()), fullVersionString);

        // Common props first, then per-screen props, then accessibility props. On a shared index
        // the later write wins.
        setProps(measure, trackingParams.getProps());
        setProps(measure, screenParams.getProps());

        setAccessibilityProps(context, measure);

        // Fills the configured format with the library version, the app_build string resource and
        // the display name, in that order.
        measure.setProp(Integer.parseInt(trackingParams.getTrackingVersionProp()), pListStringFormat(
                        trackingFormat,
                        measure.getVersion(),
                        versionStringFormat,
                        appName));

        // appName-platform:pListVersion
        String plistVersionVal = String.format("%s:%s", getAppDisplayName(), getPListVersion());

        measure.setProp(Integer.parseInt(trackingParams.getPlistVersionProp()), plistVersionVal);

        // Each hierarchy key is parsed as the hierarchy index; the configuration must supply this
        // map, since its entrySet is read without a null check.
        Map<String, Object> hierMap = trackingParams.getHierarchy();

        for (Map.Entry<String, Object> entry : hierMap.entrySet()) {
            measure.setHier(Integer.parseInt(entry.getKey()), entry.getValue().toString());
        }

        measure.setChannel(trackingParams.getChannel());

        // time tracking with 30 minutes interval format: e.g. Sat 10:30
        Calendar cal = Calendar.getInstance();
        int currentMin = cal.get(Calendar.MINUTE);
        // The int division floors the minute before Math.round sees it, so 10:44 gives 44 / 30 =
        // 1, which sets the minute to 30 (10:30), and 10:29 gives 0, which sets it to 10:00.
        // Seconds are left as they are but are not in the format.
        cal.set(Calendar.MINUTE, Math.round(currentMin / 30) * 30);

        measure.setEvar(Integer.parseInt(trackingParams.getTimeEvar()), dateFormatter.format(cal.getTime()));
        // Carries the connection type passed in; updateConfiguration passes NONE.
        measure.setEvar(Integer.parseInt(trackingParams.getConnectionEvar()), connectionType.displayName);

        // trim the "dev_" prefix from the visitor id
        String visitorId = measure.getVisitorID();

        // Applies only when the library returns a visitor id. replace removes every "dev_"
        // occurrence, not only a leading one, and the result is formatted with the configured
        // identifier pattern.
        if (visitorId != null) {

            String identifier = trackingParams.getVisitorID();

            visitorId = visitorId.replace("dev_", "");
            measure.setVisitorID(pListStringFormat(identifier, visitorId));
        }

        // Only a default; trackPage overwrites the events whenever global or page-specific events
        // are present.
        measure.setEvents(trackingParams.getGlobalEvents());
    }


    /**
     * Returns the package's versionName, or null when the package cannot be found.
     */
    private String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    private String pListStringFormat(String formatString, Object... args) {
        // Turns Objective-C style %@ placeholders into %s before formatting, so "%@:%@" with ("a",
        // "b") gives "a:b". Too few arguments throws MissingFormatArgumentException, and extra
        // ones are ignored.
        return String.format(formatString.replace("%@", "%s"), args);

    }

    private void clearCommonTrackVars(Context context) {
        ADMS_Measurement measurement =
                ADMS_Measurement.sharedInstance(context);
        // Clears the shared library variables after a page hit.
        measurement.clearVars();
    }

    /**
     * Writes cumulative page-name prefixes into eVar2 to eVar5 and the matching props, then sends
     * the full lower-cased name as the app state. It always clears the variables afterwards, even
     * when sending fails.
     */
    private void trackPageCommon(Context context, String pageName) {
        ADMS_Measurement measurement =
                ADMS_Measurement.sharedInstance(context);
        // brand:appName-platform
        String trackingAppVersion = getAppVersion();


        //----- START. pageName
        String[] pageNameArray = pageName.split(PAGE_NAME_SEPARATOR);

        // for pages we only set eVar2-5 and prop2-5, not the page name
        int lastContentIndex = 1;
        // The index i runs from 2 to 5, and slot i receives the prefix plus the first i - 1
        // segments. For example, "login:step1" with prefix "b:app-android" gives eVar2
        // "b:app-android:login" and eVar3 "b:app-android:login:step1". At i = 4 only two segments
        // exist, so the loop stops.
        for (int i = lastContentIndex + 1; i <= lastContentIndex + 4; i++) {
            // split drops trailing empty strings, but a name without ":" still yields one segment,
            // so at least eVar2 and prop2 are always set; an empty name gives "b:app-android:".
            if (pageNameArray.length >= i - 1) {

                StringBuilder eachEvarSB = new StringBuilder();
                eachEvarSB.append(trackingAppVersion);

                for (int j = 0; j < i - 1; j++) {

                    eachEvarSB.append(PAGE_NAME_SEPARATOR);
                    eachEvarSB.append(pageNameArray[j]);
                }

                // the prefix followed by the first i - 1 page name segments, in lower case
                String newEvarVal = StringUtil.toLowerCase(eachEvarSB.toString());

                Log.debug(TAG, String.format("set eVar[%s] to value [%s]", i, newEvarVal));

                // The eVar and the prop share both the index and the value.
                measurement.setEvar(i, newEvarVal);
                measurement.setProp(i, newEvarVal);
            } else {
                break;
            }
        }
        //----- END. pageName


        //must be lower case
        String pageNameWithVersion = StringUtil.toLowerCase(String.format("%s:%s", trackingAppVersion, pageName));

        try {
            // The app state is set before trackAppState sends it; library exceptions are logged
            // and swallowed.
            measurement.setAppState(pageNameWithVersion);
            measurement.trackAppState(pageNameWithVersion);
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

        // Outside the try, so the variables are cleared whether or not the hit was sent.
        clearCommonTrackVars(context);
    }


    /**
     * Called once from loadConfiguration. The brand and app fields are copied first, because
     * addCommonTrackingParameters reads them through getAppDisplayName and getAppVersion. After
     * that, the library gets its currency, offline mode, report suite and server, debug logging
     * and SSL settings.
     */
    private void updateConfiguration(Context context) {

        OmnitureCommonTrackingParams trackingConfigDict = omnitureConfiguration.getOmnitureCommonTrackingParams();
        OmnitureSetup setupDict = omnitureConfiguration.getOmnitureSetup();

        brand = trackingConfigDict.getBrand();
        appName = trackingConfigDict.getAppName();
        appPlatform = trackingConfigDict.getPlatform();

        // No connection information exists yet at setup, so NONE is reported.
        addCommonTrackingParameters(context, NetworkCheck.ConnectionType.NONE);

        ADMS_Measurement measure =
                ADMS_Measurement.sharedInstance(context);

        // no link track events by default
        measure.setLinkTrackEvents("None");
        measure.setCurrencyCode(setupDict.getCurrency());

        measure.setOfflineTrackingEnabled(setupDict.getOfflineTracking());
        measure.configureMeasurement(setupDict.getReportingSuiteID(), setupDict.getTrackingServer());

        measure.setDebugLogging(setupDict.getDebugLogging());
        measure.setSSL(setupDict.getsSLEnabled());

    }

    /**
     * pageMeta must be non-null. Values under productID, transactionID, kEvents, pageKey, pageType
     * and formName are cast to String, and kEvars, kProps and kLists are cast to maps, so another
     * type throws ClassCastException. The common parameters are applied first because they clear
     * the library variables.
     */
    public void trackPage(Context context, String pageName, Map<String, Object> pageMeta, NetworkCheck.ConnectionType connectionType) {

        ADMS_Measurement measure =
                ADMS_Measurement.sharedInstance(context);

        addCommonTrackingParameters(context, connectionType);
        OmnitureCommonTrackingParams trackingParams = omnitureConfiguration.getOmnitureCommonTrackingParams();
        Log.debug(TAG, String.format("Tracking Page Name: %s meta: %s", pageName, pageMeta));


        //----- START. set associatedProducts
        String associatedProducts = (String) pageMeta.get("productID");
        // Products and transaction id are set only when present and non-empty.
        if (!StringUtil.isNullOrEmpty(associatedProducts)) {
            measure.setProducts(associatedProducts);
        }
        //----- END. set associatedProducts

        //----- START. set purchaseId
        String purchaseId = (String) pageMeta.get("transactionID");
        if (!StringUtil.isNullOrEmpty(purchaseId)) {
            measure.setTransactionID(purchaseId);
        }
        //----- END. set purchaseId


        //----- START. set events
        String globalEvents = trackingParams.getGlobalEvents();
        String pageSpecificEvents = (String) pageMeta.get("kEvents");

        boolean globalEventsPresence = !StringUtil.isNullOrEmpty(globalEvents);
        boolean pageSpecificEventsPresence = !StringUtil.isNullOrEmpty(pageSpecificEvents);

        // Global events come first. For example, global "event1" with page "event5,event7" sends
        // "event1,event5,event7". When neither is present, the value set in
        // addCommonTrackingParameters stays.
        if (globalEventsPresence && pageSpecificEventsPresence) {
            measure.setEvents(String.format("%s,%s", globalEvents, pageSpecificEvents));
        } else if (globalEventsPresence) {
            measure.setEvents(globalEvents);
        } else if (pageSpecificEventsPresence) {
            measure.setEvents(pageSpecificEvents);
        }
        //----- END. set events

        //------ START. for the kEvars in pageMeta
        Map<String, Object> eVars = (Map<String, Object>) pageMeta.get("kEvars");
        Map<String, Object> props = (Map<String, Object>) pageMeta.get("kProps");
        Map<String, Object> lists = (Map<String, Object>) pageMeta.get("kLists");

        // Each map is applied only when the page defines it; these writes follow the common ones
        // and override them on shared indices.
        if (eVars != null) {
            setEvars(measure, eVars);
        }
        if (props != null) {
            setProps(measure, props);
        }
        if (lists != null) {
            setLists(measure, lists);
        }

        //---- END. for the kEvars in pageMeta


        //————— START. For persistent contextData
        Hashtable<String, Object> contextDictValue = new Hashtable<>();

        for (Map.Entry<String, Object> entry : emptyIfNull(pageMeta.entrySet())) {

            String key = entry.getKey();
            Object value = entry.getValue();


            // kProps and kEvars are flattened into keys such as "pageDetails.kProp12", and nested
            // map values are skipped. kLists is not special-cased; it falls to the else branch
            // and, being a map, is skipped whole.
            if (key.equals("kProps") && props != null) {

                for (Map.Entry<String, Object> propEntry : emptyIfNull(props.entrySet())) {

                    if (propEntry.getValue() instanceof Map) {
                        //it's dictionary which is invalid for omniture
                        Log.debug(TAG, "Invalid configuration of the TrackingConfig.plist. The value cannot be a dictionary");
                        continue;
                    }

                    contextDictValue.put(String.format("pageDetails.kProp%s", propEntry.getKey()), propEntry.getValue());
                }

            } else if (key.equals("kEvars") && eVars != null) {


                for (Map.Entry eVarEntry : emptyIfNull(eVars.entrySet())) {

                    if (eVarEntry.getValue() instanceof Map) {
                        //it's dictionary which is invalid for omniture
                        Log.debug(TAG, "Invalid configuration of the TrackingConfig.plist. The value cannot be a dictionary");
                        continue;
                    }

                    contextDictValue.put(String.format("pageDetails.kEvar%s", eVarEntry.getKey()), eVarEntry.getValue());
                }

            } else {

                // Any other map-valued entry is skipped, so only scalar values become context
                // data.
                if (value instanceof Map) {
                    //it's dictionary which is invalid for omniture
                    Log.debug(TAG, "Invalid configuration of the TrackingConfig.plist. The value cannot be a dictionary");
                    continue;
                }

                // For example, 0 becomes "false", 2 becomes "true", and 0.5 becomes "false"
                // because intValue truncates it to 0.
                if (value instanceof Number) {
                    // numbers are sent as booleans: 0 is false, anything else is true
                    value = ((Number) value).intValue() == 0 ? "false" : "true";
                }

                // Top-level entries become keys such as "pageDetails.pageName"; for key-based
                // pages this includes the pageKey that getTrackingInfo wrote in.
                contextDictValue.put(String.format("pageDetails.%s", key), value);

            }
        }

        measure.setPersistentContextData(contextDictValue);
        //———— END.  For persistent contextData


        //—— START. For pListVersion
        String pListVersion = getPListVersion();
        // A page without a pageKey yields the text "null" in the value below.
        String pageKey = (String) pageMeta.get("pageKey");

        Integer pListVersionProp = Integer.parseInt(trackingParams.getPlistVersionProp());

        if (pListVersionProp != null) {
            // Overrides the plist-version prop from addCommonTrackingParameters by appending the
            // page key, e.g. "app-android:3:login".
            measure.setProp(pListVersionProp, String.format("%s:%s:%s", getAppDisplayName(), pListVersion, pageKey));
        }
        //—— END. For pListVersion


        //——— START. pageType/formName
        String pageType = (String) pageMeta.get("pageType");
        String formName = (String) pageMeta.get("formName");

        boolean hasPageType = !StringUtil.isNullOrEmpty(pageType);
        boolean hasFormName = !StringUtil.isNullOrEmpty(formName);

        // When either field is present, both are prefixed to the name and a missing one becomes
        // "(not set)". pageType "apply" with no formName and pageName "start" gives "apply:(not
        // set):start", so eVar2 then holds the type and eVar3 the form.
        if (hasPageType || hasFormName) {

            pageType = hasPageType ? pageType : "(not set)";
            formName = hasFormName ? formName : "(not set)";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(pageType)
                    .append(PAGE_NAME_SEPARATOR)
                    .append(formName)
                    .append(PAGE_NAME_SEPARATOR)
                    .append(pageName);

            pageName = stringBuilder.toString();
        }
        //——— END. pageType/formName

        trackPageCommon(context, pageName);
    }

    /**
     * Resolves a configured page by key and tracks it. Unknown keys send nothing. When extra
     * values are supplied, placeholder keys in the page name, products, events and the kProps,
     * kEvars and kLists values are replaced. An override name is used as given, without
     * placeholder substitution.
     */
    public void trackPage(Context context, String pageKey, Map<String, String> extraParametersValues,
                          String overrideTrackingName) {

        // The connection type is read once here and passed down.
        NetworkCheck.ConnectionType wanConnectionType = NetworkCheck.getConnectionType(context);

        Map<String, Object> pageDetails = getTrackingInfo(pageKey);

        if (pageDetails != null && extraParametersValues != null && extraParametersValues.size() > 0) {
            pageDetails = refineTrackingInfo(pageDetails, extraParametersValues);
        }

        if (pageDetails != null) {
            String pageName;

            if (overrideTrackingName == null) {
                pageName = (String) pageDetails.get("pageName");
            } else
                pageName = overrideTrackingName;

            trackPage(context, pageName, pageDetails, wanConnectionType);
        }

    }

    private Map<String, Object> getTrackingInfo(String pageKey) {
        // Returns the nested map stored in omnitureEventList itself, so the put below writes the
        // page key back into the loaded event list.
        Map<String, Object> pageDetails = (Map<String, Object>) getTrackingParam(TrackingType.PAGE_KEY, pageKey);

        if (pageDetails == null) {
            Log.debug(TAG, "Cannot find base tracking info with key: " + pageKey);
            return null;
        } else {

            pageDetails.put(TrackingType.PAGE_KEY.getKeyPrefix(), pageKey);

            // pageType and the step are read from the base page entry before any merge, so a type
            // defined only in a merged entry does not affect the lookups or the ${pageType}
            // placeholder.
            String pageType = (String) pageDetails.get(TrackingType.PAGE_TYPE.getKeyPrefix());
            String stepInfo = (String) pageDetails.get(TrackingType.PAGE_STEP.getKeyPrefix());

            // The whole page-type entry is merged, including any step-keyed sub-maps it holds, and
            // then the entry for this step is merged on top; later values win.
            Map<String, Object> pageDetailsTemp = getExtraTrackingInfo(pageType);
            if (pageDetailsTemp != null) {
                pageDetails = mergeTrackingInfo(pageDetails, pageDetailsTemp);
            }

            pageDetailsTemp = getExtraTrackingInfo(pageType, stepInfo);
            if (pageDetailsTemp != null) {
                pageDetails = mergeTrackingInfo(pageDetails, pageDetailsTemp);
            }

            String formName = (String) pageDetails.get("formName");

            // The "(not set)" defaults apply only to the placeholder values; the map's own
            // formName and pageType entries are not changed.
            if (TextUtils.isEmpty(formName)) {
                formName = "(not set)";
            }

            if (TextUtils.isEmpty(pageType)) {
                pageType = "(not set)";
            }

            // For example, "${kBrand}:${pageType}" with brand "b" and page type "apply" becomes
            // "b:apply".
            Map<String, String> pagesDict = new HashMap<String, String>();
            pagesDict.put("${formName}", formName);
            pagesDict.put("${kAppName}", OmnitureHelper.INSTANCE.getAppName());
            pagesDict.put("${kBrand}", OmnitureHelper.INSTANCE.getBrand());
            pagesDict.put("${kPlatform}", OmnitureHelper.INSTANCE.getAppPlatform());
            pagesDict.put("${pageType}", pageType);
            pageDetails = refineTrackingInfo(pageDetails, pagesDict);
        }

        return pageDetails;
    }

    /**
     * Returns the page-type section entry for the given type, or null when there is none.
     */
    private Map<String, Object> getExtraTrackingInfo(String keyPath) {
        Object pageDetails = getTrackingParam(TrackingType.PAGE_TYPE, keyPath);
        if (pageDetails == null) {
            return null;
        } else {
            return (Map<String, Object>) pageDetails;
        }
    }


    /**
     * Looks up a step sub-map inside the page-type entry; null when either the type or the step is
     * absent.
     */
    private Map<String, Object> getExtraTrackingInfo(String keyPath, String keyStep) {
        Map<String, Object> pageDetails = getExtraTrackingInfo(keyPath);
        Object pageDetailsTemp;
        if (pageDetails == null) {
            return null;
        } else {
            pageDetailsTemp = pageDetails.get(keyStep);
            if (pageDetailsTemp == null) {
                return null;
            } else {
                return (Map<String, Object>) pageDetailsTemp;
            }
        }
    }

    /**
     * Builds a copy of the base in which extra values win, except when both sides hold maps, which
     * are merged recursively. For example, base {a:1, m:{x:1}} with extra {a:2, m:{y:2}} gives
     * {a:2, m:{x:1, y:2}}. The top-level input maps are not modified, and a null extra value
     * replaces a base value.
     */
    private Map<String, Object> mergeTrackingInfo(Map<String, Object> baseDict, Map<String, Object> extraDict) {

        HashMap<String, Object> baseDictTemp = new HashMap<String, Object>(baseDict);


        for (Map.Entry<String, Object> extraItem : extraDict.entrySet()) {
            String key = extraItem.getKey();
            Object obj = extraItem.getValue();

            Object objTemp = baseDictTemp.get(key);

            if (objTemp == null) {
                baseDictTemp.put(key, obj);
                continue;
            } else if ((objTemp instanceof Map) && (obj instanceof Map)) {

                Map<String, Object> subExtraDictTemp = mergeTrackingInfo((Map<String, Object>) objTemp, (Map<String, Object>) obj);
                baseDictTemp.put(key, subExtraDictTemp);
            } else {
                baseDictTemp.put(key, obj);
            }
        }

        return baseDictTemp;

    }


    /**
     * Substitutes placeholders only in pageName, productID, kEvents and the values of kProps,
     * kEvars and kLists, working on a copy and leaving all other entries as they are.
     */
    Map<String, Object> refineTrackingInfo(Map<String, Object> baseTrackingInfo, Map<String, String> extraTrackingInfo) {

        HashMap<String, Object> baseDictTemp = new HashMap<String, Object>(baseTrackingInfo);

        String pageName = (String) baseDictTemp.get("pageName");

        if (pageName != null) {
            baseDictTemp.put("pageName", refineValue(pageName, extraTrackingInfo));
        }

        String products = (String) baseDictTemp.get("productID");

        if (products != null) {
            baseDictTemp.put("productID", refineValue(products, extraTrackingInfo));
        }

        String kEvents = (String) baseDictTemp.get("kEvents");

        if (kEvents != null) {
            baseDictTemp.put("kEvents", refineValue(kEvents, extraTrackingInfo));
        }

        baseDictTemp = refineTrackingInfo(baseDictTemp, extraTrackingInfo, "kProps");

        baseDictTemp = refineTrackingInfo(baseDictTemp, extraTrackingInfo, "kEvars");

        baseDictTemp = refineTrackingInfo(baseDictTemp, extraTrackingInfo, "kLists");

        return baseDictTemp;

    }

    /**
     * Each value is converted with toString before substitution, so numbers come back as strings
     * and a null value throws. The section is replaced with a new map, so the original nested map
     * is left unchanged.
     */
    private HashMap refineTrackingInfo(HashMap baseTrackingInfo, Map<String, String> extraTrackingInfo, String key) {
        HashMap baseDictTemp = new HashMap<>(baseTrackingInfo);

        Map values = (Map) baseDictTemp.get(key);

        if (values != null) {
            HashMap reprocessedValues = new HashMap();

            Iterator iterator = values.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry value = (Map.Entry) iterator.next();
                reprocessedValues.put(value.getKey(), refineValue(value.getValue().toString(), extraTrackingInfo));
            }

            baseDictTemp.put(key, reprocessedValues);
        }

        return baseDictTemp;
    }

    /**
     * Applies each non-null replacement in the map's iteration order as a literal, not a regex. A
     * replacement that itself contains a placeholder may or may not be expanded, depending on that
     * order.
     */
    private String refineValue(String rawValue, Map<String, String> extraTrackingInfo) {
        String refinedValue = rawValue;

        if (extraTrackingInfo != null) {
            for (Map.Entry<String, String> item : extraTrackingInfo.entrySet()) {
                if (item.getValue() != null) {
                    refinedValue = refinedValue.replace(item.getKey(), item.getValue());
                }

            }
        }

        return refinedValue;

    }

    private String getTrackingExperience() {
        // Gives the same text as getAppDisplayName, but read straight from the configuration
        // rather than from the cached fields.
        OmnitureCommonTrackingParams trackingParams = omnitureConfiguration.getOmnitureCommonTrackingParams();
        return trackingParams.getAppName() + "-" + trackingParams.getPlatform();

    }

    /**
     * Sends a link hit for a phone call with fixed variable indices and events. The link-track
     * variable list limits which variables travel with the trackLink call. prop54 is given
     * "D=v54", which copies eVar54 on the server side. The link name becomes
     * "interaction:call:<description>:<number>".
     */
    public void trackClickToCall(String description, String name, String number, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));
        String formattedNumber = StringUtil.toLowerCase(number, true);
        StringBuffer value = new StringBuffer("interaction:call:");
        value.append(StringUtil.toLowerCase(description, false));
        value.append(':');
        value.append(formattedNumber);
        measurement.setEvar(54, getTrackingExperience() + ":click to call");
        measurement.setEvar(59, formattedNumber);
        measurement.setProp(54, "D=v54");
        measurement.setEvents("event61,event69");
        measurement.setLinkTrackEvents("event61,event69");
        measurement.setLinkTrackVars("eVar7,eVar25,eVar52,eVar53,eVar54,prop25,prop39,prop52,prop53,eVar59,prop54,channel,events,server");

        try {
            measurement.trackLink("tel:" + formattedNumber, "o", value.toString(), null, null);
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }
    }

    /**
     * Sends the login time as the numeric value of event50, with the app state
     * "brand:app-android:login timer:<type>". eVar21 and prop54 are filled as server-side copies
     * of the page name and eVar54.
     */
    public void trackAppLoginTime(long loginTime, String loginType, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));
        measurement.setAppState(getBrand() + ":" + getTrackingExperience() + ":login timer:" + loginType);
        measurement.setEvar(54, getTrackingExperience() + ":app login timer");
        measurement.setProp(54, "D=v54");
        measurement.setEvar(21, "D=pageName");
        measurement.setEvents("event50=" + loginTime);
        measurement.setLinkTrackEvents("event50=" + loginTime);
        measurement.setLinkTrackVars("eVar7,eVar21,eVar25,prop25,prop39,eVar52,prop52,eVar53,prop53,eVar54,prop54,channel,events,server");
        String value = "interaction:app login timer";

        try {
            measurement.trackLink(value, "o", value, null, null);
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }
    }

    /**
     * Sends a login-timeout link hit; same sequence as trackAppLoginTime but with a fixed event
     * and no timing value.
     */
    public void trackAppLoginTimeout(String loginType, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));
        measurement.setProp(17, getTrackingExperience() + ":app login timeout");
        measurement.setEvar(54, getTrackingExperience() + ":app login timeout");
        measurement.setProp(54, "D=v54");
        measurement.setEvar(21, "D=pageName");
        measurement.setEvents("event69");
        measurement.setLinkTrackEvents("event69");
        measurement.setLinkTrackVars("eVar7,eVar21,eVar25,prop17,eVar52,eVar53,eVar54,prop25,prop39,prop52,prop53,prop54,channel,events,server");
        String value = "interaction:app login timeout";

        try {
            measurement.trackLink(value, "o", value, null, null);
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }
    }

    /**
     * Synchronized on the enum instance. Empty or null city, state and name become "", and the
     * page segments are written through trackPageNames. Props 2 to 5 mirror eVars 2 to 5, and
     * event58 is added only for landing views.
     */
    public synchronized void trackBranchDetails(String city, String state, String name, boolean isLandingEvent, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));

        String lowerState = StringUtil.isNullOrEmpty(state)? "" : StringUtil.toLowerCase(state);
        String lowerCity = StringUtil.isNullOrEmpty(city)? "" : StringUtil.toLowerCase(city);
        String lowerName = StringUtil.isNullOrEmpty(name)? "" : StringUtil.toLowerCase(name);

        String[] pageArray = new String[]{"branch-details", "branch", lowerState, lowerCity, lowerName};
        trackPageNames(pageArray, context);

        measurement.setEvar(21, "D=pageName");
        measurement.setProp(2, "D=v2");
        measurement.setProp(3, "D=v3");
        measurement.setProp(4, "D=v4");
        measurement.setProp(5, "D=v5");
        measurement.setProp(7, "branchdetail");

        String events = "event1";
        if (isLandingEvent) {
            events += ",event58";
        }

        measurement.setEvents(events);

        try {
            measurement.track();
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

    }

    public synchronized void trackATMDetails(String city, String state, String name, String atmId, boolean isLandingEvent, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));

        String lowerState = StringUtil.isNullOrEmpty(state)? "" : StringUtil.toLowerCase(state);
        String lowerCity = StringUtil.isNullOrEmpty(city)? "" : StringUtil.toLowerCase(city);
        String lowerName = StringUtil.isNullOrEmpty(name)? "" : StringUtil.toLowerCase(name);

        // Six segments are passed, but trackPageNames writes only the first four into eVar2 to
        // eVar5. The lower-cased name and atmId therefore reach only the app state; atmId is not
        // lower-cased, and a null one appears as "null".
        String[] pageArray = new String[]{"branch-details", "atm", lowerState, lowerCity, lowerName, atmId};
        trackPageNames(pageArray, context);

        measurement.setEvar(21, "D=pageName");
        measurement.setProp(2, "D=v2");
        measurement.setProp(3, "D=v3");
        measurement.setProp(4, "D=v4");
        measurement.setProp(5, "D=v5");
        measurement.setProp(7, "atmdetail");

        String events = "event1";
        if (isLandingEvent) {
            events += ",event58";
        }

        measurement.setEvents(events);

        try {
            measurement.track();
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

    }

    /**
     * Same flow as trackBranchDetails, with "team" as the second segment and "teamdetail" in
     * prop7.
     */
    public void trackTeamDetails(String city, String state, String name, boolean isLandingEvent, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        measurement.clearVars();
        addCommonTrackingParameters(context, NetworkCheck.getConnectionType(context));

        String lowerState = StringUtil.isNullOrEmpty(state)? "" : StringUtil.toLowerCase(state);
        String lowerCity = StringUtil.isNullOrEmpty(city)? "" : StringUtil.toLowerCase(city);
        String lowerName = StringUtil.isNullOrEmpty(name)? "" : StringUtil.toLowerCase(name);

        String[] pageNames = new String[]{"branch-details", "team", lowerState, lowerCity, lowerName};
        trackPageNames(pageNames, context);

        measurement.setEvar(21, "D=pageName");
        measurement.setProp(2, "D=v2");
        measurement.setProp(3, "D=v3");
        measurement.setProp(4, "D=v4");
        measurement.setProp(5, "D=v5");
        measurement.setProp(7, "teamdetail");

        String events = "event1";
        if (isLandingEvent) {
            events += ",event58";
        }

        measurement.setEvents(events);

        try {
            measurement.track();
            measurement.clearVars();
        } catch (Exception ex) {
            Log.warn(TAG, ex);
        }

    }

    /**
     * Sets eVar1 to "brand:experience", then appends each segment cumulatively. Segments one to
     * four go to eVar2 to eVar5, and the full path becomes the app state. For example,
     * ["branch-details","branch","st","city","name"] puts "b:exp:branch-details" in eVar2, extends
     * it through "...:city" in eVar5, and sets the app state ending in ":name".
     */
    private void trackPageNames(@NonNull String[] pageNames, Context context) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        OmnitureCommonTrackingParams trackingParams = omnitureConfiguration.getOmnitureCommonTrackingParams();
        StringBuilder values = new StringBuilder();
        values.append(brand).append(":").append((String) trackingParams.getExperience().get(MOBILE));
        measurement.setEvar(1, values.toString());
        int index = 0;

        for (String pageName : pageNames) {
            values.append(":").append(pageName);
            ++index;
            switch (index) {
                case 1:
                    measurement.setEvar(2, values.toString());
                    break;
                case 2:
                    measurement.setEvar(3, values.toString());
                    break;
                case 3:
                    measurement.setEvar(4, values.toString());
                    break;
                case 4:
                    measurement.setEvar(5, values.toString());
                    break;
                default:
                    break;
            }
        }

        measurement.setAppState(values.toString());
    }

    /**
     * Applies the configured accessibility props only when a registered AccessibilityProvider
     * reports accessibility mode. A missing provider or missing accessibility config skips them.
     */
    private void setAccessibilityProps(Context context,ADMS_Measurement measure) {
        if(context != null && measure != null) {
            AccessibilityProvider provider = CommonsRegistry.INSTANCE.lookup(AccessibilityProvider.class);
            if(provider == null || !provider.isInAccessibilityMode(context)) {
                return;
            }
            AccessibilityEnable accessibility = omnitureConfiguration.getAccessibilityEnable();
            if(accessibility != null) {
                setProps(measure, accessibility.getProps());
            }
        }
    }

    /**
     * Lets loops run over a possibly null iterable as an empty one.
     */
    private static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable==null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Each prefix is a top-level key of the event JSON. "pageType" and "pageStep" are also read as
     * fields inside a page entry, and "pageKey" is written back into it.
     */
    private enum TrackingType {

        PAGE_KEY("pageKey"),
        PAGE_TYPE("pageType"),
        PAGE_STEP("pageStep");

        private final String keyPrefix;

        TrackingType(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }
    }

}
