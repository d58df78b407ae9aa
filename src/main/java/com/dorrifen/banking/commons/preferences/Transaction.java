package com.dorrifen.banking.commons.preferences;

import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Bundles several preference operations together with optional commit methods.
 */
public interface Transaction {

    /**
     * Puts a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction put( Key key, boolean value );

    /**
     * Puts a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction put( Key key, int value );

    /**
     * Puts a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction put( Key key, long value );

    /**
     * Puts a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction put( Key key, String value );

    /**
     * Puts a preference value.
     * 
     * @param key The preference key.
     * @param value The value of the preference.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction put( Key key, Date value );

    /**
     * Removes a preference value.
     * 
     * @param key The preference key.
     * @return Returns a reference back to this transaction for method chaining.
     */
    Transaction remove( Key key );

    /**
     * Commits the transaction.
     * 
     * @return Returns true if the transaction was committed successfully.
     */
    boolean commit();

    /**
     * Applies the transaction without reporting a result.
     */
    void apply();
}
