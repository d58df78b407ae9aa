package com.dorrifen.banking.commons.config;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.logging.Log;

import java.util.regex.Pattern;

/**
 * Static front for the application configuration. The values live in one {@link ConfigMap} that
 * the {@link ConfigProvider} registered in {@link CommonsRegistry} fills. The provider is looked
 * up on every load, so the one registered at that time is used.
 */
public final class Config {

    private static final String TAG = Config.class.getSimpleName();

    private static final String SPLIT_DELIMITER = Pattern.quote(ConfigDefaultHandler.LIST_DELIMITER);

    private static final ConfigMap CONFIG_MAP = new ConfigMap();

    private Config() {
    }

    private static ConfigProvider getProvider() {
        return CommonsRegistry.INSTANCE.lookup(ConfigProvider.class);
    }

    /**
     * Loads the local configuration through the registered provider.
     */
    public static void initLocalConfig() {
        getProvider().initLocalConfig(CONFIG_MAP);
    }

    /**
     * Starts loading the remote configuration through the registered provider.
     */
    public static void initRemoteConfig(final ConfigInitialisationListener listener) {
        getProvider().initRemoteConfig(CONFIG_MAP, listener);
    }

    /**
     * Returns the value of the parameter, or null if it is not set.
     */
    public static String get(final String key) {
        return get(key, (String) null);
    }

    public static String get(final String key, final String defaultValue) {
        final String value;
        synchronized (CONFIG_MAP) {
            value = CONFIG_MAP.get(key);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * A set value is true only when it reads "true" in any letter case.
     */
    public static boolean get(final String key, final boolean defaultValue) {
        final String value = get(key, (String) null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * A value that is not a whole number gives the default.
     */
    public static int get(final String key, final int defaultValue) {
        final String value = get(key, (String) null);
        int result = defaultValue;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                Log.warn(TAG, "Config value of " + key + " is not a number: " + value);
            }
        }
        return result;
    }

    /**
     * Returns the items of a list parameter; a plain value gives a single item.
     */
    public static String[] get(final String key, final String[] defaultValue) {
        final String value = get(key, (String) null);
        return value != null ? value.split(SPLIT_DELIMITER) : defaultValue;
    }

}
