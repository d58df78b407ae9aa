package com.dorrifen.banking.commons.preferences;

import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Provider of preference data.
 */
public interface PreferencesProvider {

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    boolean getValue( Key key, boolean defaultValue );

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    boolean setValue( Key key, boolean value );

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    int getValue( Key key, int defaultValue );

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    boolean setValue( Key key, int value );

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    long getValue( Key key, long defaultValue );

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    boolean setValue( Key key, long value );

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @return The value of the preference or null.
     */
    String getValue( Key key );

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultValue The default value of the preference.
     * @return The value of the preference or default.
     */
    String getValue( Key key, String defaultValue );

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    boolean setValue( Key key, String value );

    /**
     * Retrieves a preference value.
     * 
     * @param key The preference key.
     * @param defaultDate The default value of the preference.
     * @return The value of the preference or default.
     */
    Date getValue( Key key, Date defaultDate );

    /**
     * Stores a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns true on success.
     */
    boolean setValue( Key key, Date value );

    /**
     * Checks for existence of a preference.
     * 
     * @param key The preference key.
     * @return Returns true if preference exists.
     */
    boolean containsKey( Key key );

    /**
     * Clears a preference.
     * 
     * @param key The preference key.
     * @return Returns true on success.
     */
    boolean clearValue( Key key );

    /**
     * Clears all preferences.
     * 
     * @param store The store to clear.
     */
    void clearAll( String store );

    /**
     * Starts a transaction that bundles multiple preference operations together.
     * 
     * @return The transaction object.
     */
    Transaction transaction();
}
