package org.telratro.ng.recipe.manager;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport;
import org.telratro.ng.recipe.environment.Environment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Config manager that is used to manage any predefined app parameters.
 * The params are kept in the secure preferences and all keys used to store
 * the config are prefixed with "App.Config."
 *
 * There are two ways to setup predefined App config params.
 * The order in which these methods are called determines the precedance
 * of the config params. If a config param value has been set, then the later
 * calls will not overwrite it unless you use setOverrideExisting(true)
 * which is set to false by default.
 *
 * 1. At the start of the App, call setupEmbeddedConfig(listener) to set values from the
 * embedded config asset. It is best to call this method passing in a listener to be
 * notified when all the config params are stored.
 *
 * 2. After the app is started, call setupRemoteConfig() to set values from a remote
 * config XML. This method does not set any values unless the remote config XML has
 * been updated after the last updated XML was set. It checks for that condition
 * using the last-modified HTTP header.
 *
 * Once you are done setting up the config via the methods above,
 * you can query an existing value via the doesConfigParamExist(..) method and
 * get an existing value via the get*(..) methods e.g. getConfigValue(..) getConfigArray(..)
 */
public class ConfigManager {
    public static final String PARAM_CONFIG_DATE = "CONFIG_DATE";
    public static final String PARAM_CONFIG_IS_SET = "isSetFromAssets";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86400000.
     */
    public static final long DURATION_1_DAY = 86400000;

    private static final String PREFIX = "App.Config.";
    private static final String PARAM_TAG_NAME = "param";
    private static final String PARAM_ATTR_NAME = "name";
    private static final String PARAM_LIST_NAME = "list";
    private static final String PARAM_OBJECT_NAME = "object";
    private static final String PARAM_PROP_NAME = "property";
    private static final String PARAM_ITEM_NAME = "item";

    /**
     * A list item or object value containing this sequence would be split apart when read back.
     */
    private static final String LIST_DELIMITER = "..::||::..";
    /**
     * Object keys must not contain this sequence, because reads split at its first occurrence.
     */
    private static final String EQUALS_DELIMITER = "====";
    /**
     * Wrapping the delimiter in \Q and \E makes String.split treat its dots, colons and pipes as
     * literal characters rather than regex operators.
     */
    private static final String SPLIT_DELIMITER = "\\Q" + LIST_DELIMITER + "\\E";
    private static final String OBJECT_OPEN = "OBJECT{";
    private static final String OBJECT_CLOSE = "}OBJECT";

    private static final SimpleDateFormat HTTP_HEADER_SDF =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    private static ConfigManager instance;

    public static ConfigManager getInstance(){
        // The first call creates the single shared instance.
        if (instance == null){
            instance = new ConfigManager();
        }

        return instance;
    }

    private Map<String, Object> preInitConfigMap;
    private boolean overrideExisting;

    /**
     * Private constructor
     */
    private ConfigManager(){
    }

    /**
     * Updates the config from the embedded and remote resources.
     * @param listener Listener for result notification of the remote config
     */
    public void updateConfig(final ConfigSetupListener listener){
        // The embedded step gets no listener, so the listener only hears from the remote step, and
        // only when a newer remote document is downloaded.
        setupEmbeddedConfig(null);
        setupRemoteConfig(listener);
    }

    /**
     * Reads the date when this build was released/completed
     * from Assets/releasedate.txt
     *
     * @param assets Assets for the release date
     * @return Release date in long value, 0 if it could not be read
     */
    private long getReleaseDate(final AssetManager assets){
        // This stays 0 when the file is missing or unparsable. A stored date of 0 then still
        // allows a load.
        long releaseDate = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(assets.open("releasedate.txt")));
            String rdateStr = br.readLine();
            // The first line of the file must match this pattern, e.g. "01 Jan 2000 10:30" style.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
            Date rdate = sdf.parse(rdateStr);
            releaseDate = rdate.getTime();
        } catch (Throwable e){
            Environment.logError(e);
        } finally {
            if (br != null){
                try {
                    br.close();
                } catch (Throwable e){
                    Environment.logError(e);
                }
            }
        }
        return releaseDate;
    }

    /**
     * Updates the config params from the embedded assets
     * @param listener Listener for result notification
     * @return true if config is synchronous and completed/is complete, false otherwise. The final
     * indication of completion would be though the listener.
     */
    public boolean setupEmbeddedConfig(final ConfigSetupListener listener){
        return setupEmbeddedConfig(null, listener);
    }

    /**
     * Updates the config params from the embedded assets,
     * or from the specified local source
     *
     * @param filePath File path for the config XML
     * @param listener Listener for result notification
     * @return true if config is synchronous and completed/is complete, false otherwise. The final
     * indication of completion would be though the listener.
     */
    public boolean setupEmbeddedConfig(final String filePath, final ConfigSetupListener listener){
        boolean  isSynch = true;
        // A current activity is required, both for the assets here and for delivering results.
        AssetManager assets = ActivityBase.getCurrentActivity().getResources().getAssets();

        // Check the last updated and release date before loading
        final long lastUpdated = Long.valueOf(getConfigValue(PARAM_CONFIG_DATE, "0"));
        final long releaseDate = getReleaseDate(assets);

        try {
            // Once an earlier load has completed, later embedded loads run in the background and
            // this method returns false.
            boolean isSet = Boolean.parseBoolean(getConfigValue(PARAM_CONFIG_IS_SET, "false"));
            if (isSet){
                isSynch = false;
                final long localReleaseDate = releaseDate;
                new Thread(){
                    public void run(){
                        try{
                            Environment.logError("SETTING UP EMBEDDED CONFIG ASYNCHRONOUSLY");
                            // This path ignores overrideExisting. It reloads only when the build's
                            // release date is at least the stored date, and a remote load stores
                            // its own date, so a newer remote config holds off embedded reloads
                            // until a newer build.
                            if (localReleaseDate >= lastUpdated){
                                try{
                                    if (filePath != null){
                                        // Passing false and false writes straight to the store and
                                        // only adds params that are not stored yet, keeping values
                                        // set earlier.
                                        parseConfigFromStream(new FileInputStream(new File(filePath)), false, false, null);
                                    } else {
                                        parseConfigFromStream(
                                                assets.open(Environment.getInstance().getConfigAsset()), false, false, null);
                                    }
                                    setConfigValue(PARAM_CONFIG_IS_SET, "true");
                                    setConfigValue(PARAM_CONFIG_DATE, "" + localReleaseDate);
                                    notifyConfigLoadResults(listener, true);
                                } catch (Throwable e){
                                    // These values are reset when the source cannot be opened, so
                                    // the next call takes the synchronous path and does a full
                                    // overriding reload.
                                    setConfigValue(PARAM_CONFIG_IS_SET, "false");
                                    setConfigValue(PARAM_CONFIG_DATE, "0");
                                    throw e;
                                }
                            } else {
                                notifyConfigLoadResults(listener, false);
                            }

                            Environment.logError("EMBEDDED CONFIG IS SETUP ASYNCHRONOUSLY");
                        } catch (Throwable e){
                            Environment.logError(e);
                            notifyConfigLoadResults(listener, false);
                        }
                    }
                }.start();
            } else {
                Environment.logError("SETTING UP EMBEDDED CONFIG SYNCHRONOUSLY");
                // overrideExisting applies to one load only and is cleared before parsing.
                if (overrideExisting || (releaseDate >= lastUpdated)){
                    overrideExisting = false;

                    synchronized (this) {
                        // Initialize so that we can store the params temporarily in memory until they
                        // can be flushed once they have been parsed.
                        preInitConfigMap = new HashMap<String, Object>();
                        try{
                            if (filePath != null){
                                // The listener is null here because the flush reports the result once
                                // all params are written.
                                parseConfigFromStream(new FileInputStream(new File(filePath)), true, true, null);
                            } else {
                                parseConfigFromStream(
                                        assets.open(Environment.getInstance().getConfigAsset()), true, true, null);
                            }

                            // Finalize all the params and write them to disk asynchronously
                            flushPreInitConfigMap(listener);

                            setConfigValue(PARAM_CONFIG_DATE, "" + releaseDate);
                        } catch (Throwable e){
                            // Dropping the map sends the getters back to the persistent store.
                            preInitConfigMap = null;
                            setConfigValue(PARAM_CONFIG_DATE, "0");
                            throw e;
                        }
                    }
                } else {
                    notifyConfigLoadResults(listener, false);
                }
                Environment.logError("EMBEDDED CONFIG IS SETUP SYNCHRONOUSLY");
            }
        } catch (Throwable e){
            Environment.logError(Environment.APPLICATION_LOG_TAG, e);
            isSynch = false;
            notifyConfigLoadResults(listener, false);
        }

        // This is true only when the params were loaded into memory on this thread. The background
        // flush may still be writing them.
        return isSynch;
    }

    /**
     * Updates the config params from the remote config XML
     * @param listener The listener to be notified when config has been setup
     */
    public void setupRemoteConfig(final ConfigSetupListener listener){
        HttpTransport ht =
                new HttpTransport(Environment.getConfigUrl(), HttpTransport.METHOD.GET, HttpTransport.RESPONSE_FORMAT.XML);
        HttpBase.queryHeader(ht, new HttpBase.HttpResponseListener() {
            @Override
            public void responseReceived(final HttpTransport transport) {
                try{
                    String lastModified = transport.getResponseHeader(HttpTransport.RESPONSE_HEADER.LAST_MODIFIED);
                    // A missing or unparsable Last-Modified header throws here. The exception is
                    // only logged, nothing is updated and the listener is not called.
                    long remoteConfigDate = HTTP_HEADER_SDF.parse(lastModified).getTime();
                    long lastUpdated = Long.valueOf(getConfigValue(PARAM_CONFIG_DATE, "0"));

                    // Strictly newer only; an equal date means this document was already applied.
                    if (remoteConfigDate > lastUpdated){
                        doUpdateRemoteConfig(transport, remoteConfigDate, listener);
                    } else {
                        // This response carried only headers, so the connection is released
                        // without fetching the body.
                        transport.getConnection().disconnect();
                        transport.destroy();
                    }
                } catch (Throwable e) {
                    Environment.logError(e);
                }
            }

            @Override
            public void responseProgress(String message, int read, int total) {
            }
        }, true);
    }

    private void doUpdateRemoteConfig(final HttpTransport transport, final long remoteConfigDate,
                                      final ConfigSetupListener listener){
        HttpBase.query(transport, new HttpBase.HttpResponseListener() {
            @Override
            public void responseReceived(final HttpTransport transport) {
                // Parsing and writing run off the response callback thread.
                new Thread(){
                    public void run(){
                        Element root = (Element) transport.getResponsePayload(false);
                        if (root != null){
                            // The remote date is stored before the params, and later header checks
                            // compare against it.
                            setConfigValue(PARAM_CONFIG_DATE, "" + remoteConfigDate);
                            // Remote params overwrite stored values and go straight to the store.
                            parseConfigFromXML(root, true, false, listener);
                        }

                        transport.destroy();
                    }
                }.start();
            }

            @Override
            public void responseProgress(String message, int read, int total) {
            }
        }, false);
    }

    /**
     * Checks if a config param exists (whether its value is set)
     * @param paramName The name of the param
     * @return true if the param is stored, false otherwise
     */
    public boolean doesConfigParamExist(String paramName){
        return ActivityBase.doesSecurePreferenceExist(PREFIX + paramName);
    }

    /**
     * Gets the value of a config param
     * @param paramName The name of the param
     * @return The value of the param or null if it does not exists
     */
    public String getConfigValue(String paramName){
        return getConfigValue(paramName, null);
    }

    /**
     * Gets the value of a config param. If its value is not set, the
     * default value is returned.
     * @param paramName The name of the param
     * @param defaultValue The default value to return if the param value has not been set
     * @return The value of the param or the specified default value if it does not exists
     */
    public String getConfigValue(String paramName, String defaultValue){
        String retVal = null;
        // While the temporary map exists it is the only source: a key missing from it yields the
        // default, and the persistent store is not consulted. Only a failed cast falls through to
        // the store.
        if (preInitConfigMap != null){
            try{
                retVal = (String) preInitConfigMap.get(paramName);
                return checkConfigValue(retVal, defaultValue);
            } catch (Throwable e){
                Environment.logError(e);
            }
        }

        retVal = ActivityBase.getSecurePreference(PREFIX + paramName, defaultValue, true);
        return checkConfigValue(retVal, defaultValue);
    }

    private String checkConfigValue(String retVal, String defaultValue){
        if (retVal != null) {
            // A value starting with "@KEY_" is a reference to another param. The 5 characters of
            // "@KEY_" are dropped, so "@KEY_host" resolves to the value of "host", and the same
            // default passes down the chain.
            if (retVal.startsWith("@KEY_")) {
                retVal = getConfigValue(retVal.substring(5), defaultValue);
            }
        } else {
            retVal = defaultValue;
        }
        return retVal;
    }

    /**
     * Gets the list of values for a config param that is of string array type
     * @param paramName The name of the param
     * @return The list of string values of the param or null if it does not exist
     */
    public String[] getConfigArray(String paramName){
        String[] retVal = null;
        if (preInitConfigMap != null){
            try{
                // A key missing from the temporary map makes toArray throw, so the read falls back
                // to the persistent store. getConfigList instead returns null in that case.
                retVal = ((List<String>) preInitConfigMap.get(paramName)).toArray(new String[0]);
                return retVal;
            } catch (Throwable e){
                Environment.logError(e);
            }
        }

        String val = ActivityBase.getSecurePreference(PREFIX + paramName, true);
        if (val != null) {
            // String.split drops trailing empty strings, so a stored list ["a", ""] comes back as
            // ["a"].
            retVal = val.split(SPLIT_DELIMITER);
        }
        return retVal;
    }

    /**
     * Gets the list of (String) values for a config param that is of array of strings type
     * @param paramName The name of the param
     * @return The list of string values of the param or null if it does not exist
     */
    public List<String> getConfigList(String paramName){
        List<String> retVal = null;
        if (preInitConfigMap != null){
            try{
                retVal = (List<String>) preInitConfigMap.get(paramName);
                return retVal;
            } catch (Throwable e){
                Environment.logError(e);
            }
        }

        String val = ActivityBase.getSecurePreference(PREFIX + paramName, true);
        if (val != null) {
            String[] list = val.split(SPLIT_DELIMITER);
            retVal = new ArrayList<String>();
            for (String item : list) {
                retVal.add(item);
            }
        }
        return retVal;
    }

    /**
     * Gets the object map (mapped in key=value format) for a config param that is of object type
     * @param paramName The name of the param
     * @return The mapping of key/value pairs of the param or null if it does not exist
     */
    public Map<String, String> getConfigObject(String paramName){
        Map<String, String> retVal = null;
        if (preInitConfigMap != null){
            try{
                retVal = (Map<String, String>) preInitConfigMap.get(paramName);
                return retVal;
            } catch (Throwable e){
                Environment.logError(e);
            }
        }

        String val = ActivityBase.getSecurePreference(PREFIX + paramName, true);
        // Values without both markers are not treated as objects and yield null.
        if (val != null && val.startsWith(OBJECT_OPEN) && val.endsWith(OBJECT_CLOSE)) {
            // Every occurrence of the markers is removed, including any inside keys or values.
            val = val.replace(OBJECT_OPEN, "").replace(OBJECT_CLOSE, "");
            String[] list = val.split(SPLIT_DELIMITER);
            retVal = new HashMap<String, String>();
            int eLen = EQUALS_DELIMITER.length();
            for (String item : list) {
                // The split happens at the first "====", so "k====a====b" gives key "k" and value
                // "a====b". Every item must contain "====", or substring throws.
                retVal.put(item.substring(0, item.indexOf(EQUALS_DELIMITER)), item.substring(item.indexOf(EQUALS_DELIMITER) + eLen));
            }
        }
        return retVal;
    }

    /**
     * Sets the value of a config param
     * @param paramName The name of the param
     * @param paramValue The value of the param to set
     */
    private void setConfigValue(String paramName, String paramValue){
        // Null names or values are ignored, and the stored value is left as it was.
        if (paramName != null && paramValue != null) {
            ActivityBase.setSecurePreference(PREFIX + paramName, paramValue, true);
        }
    }

    /**
     * Sets the value of an array string config param
     * @param paramName The name of the param
     * @param paramValue The list of string vliues to set
     */
    private void setConfigList(String paramName, List<String> paramValue){
        // An empty or null list is not stored, so any earlier value for the name stays.
        if (paramName != null && paramValue != null && paramValue.size() != 0) {
            int len = paramValue.size();
            StringBuffer sb = new StringBuffer();
            // Delimiters go only between items: ["a", "b"] is stored as "a..::||::..b".
            for (int i = 0; i < len - 1; i++) {
                sb.append(paramValue.get(i)).append(LIST_DELIMITER);
            }
            sb.append(paramValue.get(len - 1));
            ActivityBase.setSecurePreference(PREFIX + paramName, sb.toString(), true);
        }
    }

    /**
     * Sets the value of an object string config param
     * @param paramName The name of the param
     * @param paramValue The key/value mapping to set
     */
    private void setConfigObject(String paramName, Map<String, String> paramValue){
        if (paramName != null && paramValue != null && paramValue.size() != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(OBJECT_OPEN);
            Set<String> keys = paramValue.keySet();
            for (String key : keys) {
                sb.append(key).append(EQUALS_DELIMITER).append(paramValue.get(key)).append(LIST_DELIMITER);
            }

            // This removes the delimiter after the last pair. The map is non-empty, so at least
            // one was appended.
            sb.delete(sb.length() - LIST_DELIMITER.length(), sb.length());
            sb.append(OBJECT_CLOSE);
            ActivityBase.setSecurePreference(PREFIX + paramName, sb.toString(), true);
        }
    }

    /**
     * Reads a list (string array) config param from a XML element
     * @param listParamE The XML <list> element
     * @return The list (string array) of values
     */
    private List<String> getListFromParam(Element listParamE){
        List<String> retVal = null;
        if (listParamE != null){
            retVal = new ArrayList<String>();
            NodeList itemEs = listParamE.getElementsByTagName(PARAM_ITEM_NAME);
            int len = itemEs.getLength();
            for (int i = 0; i < len; i++) {
                // Items are collected from all descendants of the list element, not only direct
                // children.
                retVal.add(itemEs.item(i).getTextContent().trim());
            }
        }
        return retVal;
    }

    /**
     * Reads a object (map) config param from a XML element
     * @param mapParamE The XML <object> element
     * @return The the mapping of key/value
     */
    private Map<String, String> getMapFromParam(Element mapParamE){
        Map<String, String> retVal = null;
        if (mapParamE != null){
            retVal = new HashMap<String, String>();
            NodeList propEs = mapParamE.getElementsByTagName(PARAM_PROP_NAME);
            int len = propEs.getLength();
            for (int i = 0; i < len; i++) {
                Element prop = (Element) propEs.item(i);
                String key = prop.getAttribute(PARAM_ATTR_NAME);
                String value = prop.getTextContent().trim();
                retVal.put(key, value);
            }
        }
        return retVal;
    }

    /**
     * Parses the config params (list of <param> elements) XML in an input stream and persist them
     * @param is Stream to the XML containing the <param> XML elements
     * @param overrideExisting true to override any existing config param value, false otherwise
     * @param useTempMap Whether the params should be kept in the temporary in-memory map
     *                   instead of the persistent store
     * @param listener Listener for notification when this load completes
     */
    private void parseConfigFromStream(InputStream is, boolean overrideExisting, boolean useTempMap,
                                       ConfigSetupListener listener){
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setExpandEntityReferences(false);
            dbf.setCoalescing(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(is));
            Element root = dom.getDocumentElement();

            parseConfigFromXML(root, overrideExisting, useTempMap, listener);
        } catch (Throwable e){
            Environment.logError(Environment.APPLICATION_LOG_TAG, e);
            // Stream and parse errors are reported to the listener as a failure and passed on to
            // the caller.
            notifyConfigLoadResults(listener, false);
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (Throwable e){
                Environment.logError(e);
            }
        }
    }

    /**
     * Flushes the cached (pre-init) config params into the persistent store
     */
    private void flushPreInitConfigMap(final ConfigSetupListener listener){
        new Thread(){
            public void run(){
                try{
                    doFlushPreInitConfigMap();
                    notifyConfigLoadResults(listener, true);
                } catch (Throwable e){
                    Environment.logError(Environment.APPLICATION_LOG_TAG, e);
                    notifyConfigLoadResults(listener, false);
                }
            }
        }.start();
    }

    /**
     * Synchronized so two flushes cannot write the same map at once.
     */
    private synchronized void doFlushPreInitConfigMap(){
        if (preInitConfigMap != null) {
            Set<String> keys = preInitConfigMap.keySet();
            for (String key : keys) {
                Object value = preInitConfigMap.get(key);
                if (value instanceof List) {
                    setConfigList(key, (List<String>) value);
                } else if (value instanceof Map) {
                    setConfigObject(key, (Map<String, String>) value);
                } else {
                    setConfigValue(key, (String) value);
                }
            }
        }
        // The is-set flag is written only after every param has been written and saved, so a flush
        // that fails part way leaves it unset.
        ActivityBase.savePreferences();

        // After this point the getters read from the persistent store.
        preInitConfigMap = null;
        setConfigValue(PARAM_CONFIG_IS_SET, "true");
    }

    /**
     * Parses the list of <param> XML elements from the specified root element
     * @param root The root element containing the <param> elements
     * @param overrideExisting true to override any existing config param value, false otherwise
     * @param useTempMap Whether uncommited params should be used instead of the persistent store
     * @param listener Listener for notification when this load completes
     */
    private void parseConfigFromXML(Element root, boolean overrideExisting, boolean useTempMap,
                                    ConfigSetupListener listener){
        try{
            NodeList params = root.getElementsByTagName(PARAM_TAG_NAME);
            if (params != null) {
                int len = params.getLength();
                for (int i = 0; i < len; i++) {
                    Element param = (Element) params.item(i);
                    // Lists and objects are found at any depth under the param. A list takes
                    // precedence over an object, and an object over plain text.
                    NodeList lists = param.getElementsByTagName(PARAM_LIST_NAME);
                    String name = param.getAttribute(PARAM_ATTR_NAME);

                    if (lists != null && lists.getLength() > 0) {
                        // Existence is checked in the persistent store, not the temporary map, so
                        // with override off a later duplicate name in the same document still
                        // replaces an earlier one in the map.
                        if (overrideExisting || !doesConfigParamExist(name)) {
                            if (useTempMap){
                                preInitConfigMap.put(name, getListFromParam((Element) lists.item(0)));
                            } else {
                                setConfigList(name, getListFromParam((Element) lists.item(0)));
                            }
                        }
                    } else {
                        NodeList objects = param.getElementsByTagName(PARAM_OBJECT_NAME);
                        if (objects != null && objects.getLength() > 0) {
                            if (overrideExisting || !doesConfigParamExist(name)) {
                                if (useTempMap){
                                    preInitConfigMap.put(name, getMapFromParam((Element) objects.item(0)));
                                } else {
                                    setConfigObject(name, getMapFromParam((Element) objects.item(0)));
                                }
                            }
                        } else {
                            if (overrideExisting || !doesConfigParamExist(name)) {
                                if (useTempMap){
                                    // Plain values are all the text under the param, trimmed.
                                    preInitConfigMap.put(name, param.getTextContent().trim());
                                } else {
                                    setConfigValue(name, param.getTextContent().trim());
                                }
                            }
                        }
                    }
                }
            }
            // Preferences are saved on failure too, so params written before the error are kept.
            ActivityBase.savePreferences();
            notifyConfigLoadResults(listener, true);
        } catch (Throwable e){
            Environment.logError(Environment.APPLICATION_LOG_TAG, e);
            ActivityBase.savePreferences();
            notifyConfigLoadResults(listener, false);
        }
    }

    private void notifyConfigLoadResults(final ConfigSetupListener listener, final boolean res){
        if (listener != null){
            // Results are always delivered on the UI thread of the current activity.
            ActivityBase.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.configSetupFinished(res);
                }
            });
        }
    }

    public boolean isOverrideExisting() {
        return overrideExisting;
    }

    /**
     * This returns the manager for chaining. The flag is consumed by the next synchronous embedded
     * load.
     */
    public ConfigManager setOverrideExisting(boolean overrideExisting) {
        this.overrideExisting = overrideExisting;
        return this;
    }

    public interface ConfigSetupListener {
        void configSetupFinished(boolean success);
    }
}
