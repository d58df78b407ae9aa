package com.dorrifen.banking.commons.preferences;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Exposes simple methods for reading and storing preference values through the registered
 * provider.
 */
public final class Preferences {

    /**
     * Resolved from the registry on first use and then kept for the life of the class. A provider
     * registered after that point is not picked up.
     */
    private static PreferencesProvider provider;

    /**
     * Private as this class should not be instantiated.
     */
    private Preferences() {}

    private static PreferencesProvider getProvider() {
        // The check is not synchronized, so concurrent first calls may each perform the lookup;
        // the last assignment wins.
        if( provider == null ) {
            provider = CommonsRegistry.INSTANCE.lookup( PreferencesProvider.class );
        }
        return provider;
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    public static boolean getValue( final Key key, final boolean defaultValue ) {
        // Every method goes through getProvider, so the first call of any of them triggers the
        // registry lookup.
        return getProvider().getValue( key, defaultValue );
    }

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    public static boolean setValue( final Key key, final boolean value ) {
        return getProvider().setValue( key, value );
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    public static int getValue( final Key key, final int defaultValue ) {
        return getProvider().getValue( key, defaultValue );
    }

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    public static boolean setValue( final Key key, final int value ) {
        return getProvider().setValue( key, value );
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    public static long getValue( final Key key, final long defaultValue ) {
        return getProvider().getValue( key, defaultValue );
    }

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    public static boolean setValue( final Key key, final long value ) {
        return getProvider().setValue( key, value );
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @return The value of the preference or null.
     */
    public static String getValue( final Key key ) {
        return getProvider().getValue( key );
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    public static String getValue( final Key key, final String defaultValue ) {
        return getProvider().getValue( key, defaultValue );
    }

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    public static boolean setValue( final Key key, final String value ) {
        return getProvider().setValue( key, value );
    }

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultDate The default value of the preference.
     * @return The value of the preference or default.
     */
    public static Date getValue( final Key key, final Date defaultDate ) {
        return getProvider().getValue( key, defaultDate );
    }

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    public static boolean setValue( final Key key, final Date value ) {
        return getProvider().setValue( key, value );
    }

    /**
     * Checks for existence of a preference.
     * 
     * @param key The preference key.
     * @return Returns true if preference exists.
     */
    public static boolean containsKey( final Key key ) {
        return getProvider().containsKey( key );
    }

    /**
     * Clears a preference.
     * 
     * @param key The preference key.
     * @return Returns true on success.
     */
    public static boolean clearValue( final Key key ) {
        return getProvider().clearValue( key );
    }

    /**
     * Clears all preferences.
     * 
     * @param store The store to clear.
     */
    public static void clearAll( final String store ) {
        // The store name is passed through unchanged. Whether it is honoured depends on the
        // provider; the default one clears everything.
        getProvider().clearAll( store );
    }

    /**
     * Starts a transaction that bundles multiple preference operations together.
     * 
     * @return The transaction object.
     */
    public static Transaction transaction() {
        // With the default provider the returned transaction writes each value immediately, so
        // commit and apply change nothing further.
        return getProvider().transaction();
    }
}
