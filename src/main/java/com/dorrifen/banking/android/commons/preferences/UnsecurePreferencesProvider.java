package com.dorrifen.banking.android.commons.preferences;

import android.content.SharedPreferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Stores values in SharedPreferences. Booleans are stored natively; ints, longs and dates are
 * stored as decimal strings and parsed when read.
 */
class UnsecurePreferencesProvider implements PreferencesProvider {
    static final char AIL = (char) 154;
    private static final String TAG = UnsecurePreferencesProvider.class.getSimpleName();

    private SharedPreferences preferences;

    UnsecurePreferencesProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Get the value from store by key, and cast it to a boolean. Return the default boolean value if value doesn't
     * exist or value cannot be cast to a boolean.
     *
     * @param defaultValue the default value
     * @return the store value cast to a boolean
     */
    public boolean getValue(Key key, boolean defaultValue) {

        boolean result;
        try {
            // getBoolean throws ClassCastException when the key holds a non-boolean, which sends
            // control to the String fallback below.
            result = preferences.getBoolean(key.getName(), defaultValue);
        } catch (ClassCastException ex) {
            // Possibly value saved as String.
            Log.warn(TAG, "Possibly legacy version of boolean saved unsecure-prefs", ex);
            // parseBoolean yields true only for "true" in any case. Any other stored text reads as
            // false, not as defaultValue.
            result = Boolean.parseBoolean(preferences.getString(key.getName(), Boolean.toString(defaultValue)));
        }
        return result;
    }

    /**
     * Set the boolean value.
     *
     * @param key   the key to retrieve the value from the store
     * @param value the boolean value to be saved to the store under key
     *
     * @return true for successful operation, false otherwise.
     */
    public boolean setValue(Key key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key.getName(), value);
        // commit writes synchronously, and its result reports whether the write reached storage.
        return editor.commit();
    }

    public boolean setValue(Key key, int value) {
        String valueStr = Integer.toString(value);
        return setValue(key, valueStr);
    }

    public int getValue(Key key, int defaultValue) {
        // A missing or empty entry falls back to the default's text. parseInt throws
        // NumberFormatException if the stored text is not an int, for example a long above
        // 2147483647.
        String valueStr = getValue(key, Integer.toString(defaultValue));
        return Integer.parseInt(valueStr);
    }

    public boolean setValue(Key key, long value) {
        String valueStr = Long.toString(value);
        return setValue(key, valueStr);
    }

    public long getValue(Key key, long defaultValue) {
        // As with ints, stored text that is not a long throws NumberFormatException.
        String valueStr = getValue(key, Long.toString(defaultValue));
        return Long.parseLong(valueStr);
    }

    /**
     * Set the String value.
     *
     * @param key   the key to retrieve the value from the store
     * @param value the String value to be saved to the store under key
     *
     * @return true for successful operation, false otherwise.
     */
    public boolean setValue(Key key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key.getName(), value);
        return editor.commit();
    }

    /**
     * Retrieve the value of the given key. Returns null if no value found.
     *
     * @param key The key in store to retrieve the value from
     *
     * @return value mapped to given key, or null if there is no mapping for that key
     */
    public String getValue(Key key) {
        return getValue(key, (String) null);
    }

    /**
     * Retrieve the value of the given key. Returns defaultValue if no value found.
     *
     * @param key          The key in store to retrieve the value from
     * @param defaultValue The default value when no value has been found
     *
     * @return value mapped to given key, or defaultValue if no value found for that key
     */
    public String getValue(Key key, String defaultValue) {
        // getString throws ClassCastException if the key holds a non-String, such as a value
        // written by setValue(Key, boolean).
        String result = preferences.getString(key.getName(), null);
        // An empty string counts as absent, so it can never be read back; the default is returned
        // instead.
        if (result == null || result.length() == 0) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Set the Date value in milliseconds.
     *
     * @param key   the key to retrieve the value from the store
     * @param value the date value to be saved to the store under key as its time in milliseconds, or "0" if null
     *
     * @return true for successful operation, false otherwise.
     */
    public boolean setValue(Key key, Date value) {
        // null is stored as "0", so reading it back gives the epoch date rather than null. For
        // example, new Date(1500) is stored as "1500".
        return setValue(key, value == null ? "0" : Long.toString(value.getTime()));
    }

    /**
     * Retrieve the Date value of the given key.
     *
     * @param key          The key to retrieve the value from the store
     * @param defaultValue The default value when no value has been found
     *
     * @return value mapped to given key, or defaultValue if no value found for that key
     */
    public Date getValue(Key key, Date defaultValue) {

        // A null default becomes "0", so this method never returns null. A missing key with a null
        // default yields new Date(0).
        String dateInMillisec = getValue(key, defaultValue == null ? "0" : Long.toString(defaultValue.getTime()));
        return new Date(Long.parseLong(dateInMillisec));
    }


    public boolean clearValue(Key key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key.getName());
        return editor.commit();
    }

    public boolean containsKey(Key key) {
        return preferences.contains(key.getName());
    }

    public void clearAll(String store) {
        // Clears every key in this preferences file, whatever store is passed. apply returns at
        // once and writes to disk later, so there is no result.
        preferences.edit().clear().apply();
    }

    public Transaction transaction() {
        return new EditorTransaction(preferences.edit());
    }

}
