/*
 * Routes every preference read, write and transaction to a backing provider chosen by the Key's
 * store name. The constructor registers four providers keyed by the StoreType strings. Each is
 * built on a SharedPreferences file of the same name, except SECURE_IN_MEMORY, which wraps a
 * DefaultPreferencesProvider. Any other store name, including INVALID's, falls through to a
 * DefaultSharedPreferencesProvider that opens a file named after the store. Transactions bind to
 * the provider of the first key they see.
 */
package com.dorrifen.banking.android.commons.preferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.DefaultPreferencesProvider;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppPreferencesProvider implements PreferencesProvider {
    private static final String TAG = AppPreferencesProvider.class.getSimpleName();
    /**
     * Keyed by StoreType.store() strings, not by the enum, so lookup compares the raw string from
     * Key.getStore().
     */
    private Map<String, PreferencesProvider> mapPrefsProviders = new HashMap<>();
    private DefaultSharedPreferencesProvider defaultProvider;

    public enum StoreType {
        INVALID("INVALID"),
        /**
         * These strings serve both as map keys and as SharedPreferences file names, so changing
         * one leaves values already stored under the old name unread.
         */
        SECURE_USER("8E0A9619"),
        SECURE_DEFAULT("49B3F4A1"),
        UNSECURE_DEFAULT("WBC_Preferences"),
        SECURE_IN_MEMORY("__Secure_In_Memory__");

        private String store;

        StoreType(String store) {
            this.store = store;
        }

        public String store() {
            return store;
        }
    }

    public AppPreferencesProvider(Application context) {
        defaultProvider = new DefaultSharedPreferencesProvider(context);
        
        SharedPreferences userSharedPreferences = context.getSharedPreferences(StoreType.SECURE_USER.store(), Context.MODE_PRIVATE);
        // Secure stores layer HashingSecurePreferencesProvider over a plain
        // UnsecurePreferencesProvider for the same private file.
        mapPrefsProviders.put(StoreType.SECURE_USER.store(), new HashingSecurePreferencesProvider(new UnsecurePreferencesProvider(userSharedPreferences)));

        SharedPreferences defaultSharedPreferences = context.getSharedPreferences(StoreType.SECURE_DEFAULT.store(), Context.MODE_PRIVATE);
        mapPrefsProviders.put(StoreType.SECURE_DEFAULT.store(), new HashingSecurePreferencesProvider(new UnsecurePreferencesProvider(defaultSharedPreferences)));

        SharedPreferences defaultUnsecurePreferences = context.getSharedPreferences(StoreType.UNSECURE_DEFAULT.store(), Context.MODE_PRIVATE);
        mapPrefsProviders.put(StoreType.UNSECURE_DEFAULT.store(), new UnsecurePreferencesProvider(defaultUnsecurePreferences));

        mapPrefsProviders.put(StoreType.SECURE_IN_MEMORY.store(), new HashingSecurePreferencesProvider(new DefaultPreferencesProvider()));
    }

    private PreferencesProvider lookup(String store) {
        // Example: store "WBC_Preferences" returns the registered UnsecurePreferencesProvider; an
        // unregistered store such as "INVALID" returns defaultProvider, which opens a file called
        // "INVALID".
        return mapPrefsProviders.containsKey(store) ? mapPrefsProviders.get(store) : defaultProvider;
    }

    private PreferencesProvider lookup(Key key) {
        return lookup(key.getStore());
    }

    @Override
    public boolean getValue(Key key, boolean defaultValue) {
        return lookup(key).getValue(key, defaultValue);
    }

    @Override
    public boolean setValue(Key key, boolean value) {
        return lookup(key).setValue(key, value);
    }

    @Override
    public int getValue(Key key, int defaultValue) {
        return lookup(key).getValue(key, defaultValue);
    }

    @Override
    public boolean setValue(Key key, int value) {
        return lookup(key).setValue(key, value);
    }

    @Override
    public String getValue(Key key) {
        return lookup(key).getValue(key);
    }

    @Override
    public String getValue(Key key, String defaultValue) {
        return lookup(key).getValue(key, defaultValue);

    }

    @Override
    public boolean setValue(Key key, String value) {
        return lookup(key).setValue(key, value);
    }

    @Override
    public long getValue(Key key, long defaultValue) {
        return lookup(key).getValue(key, defaultValue);
    }

    @Override
    public boolean setValue(Key key, long value) {
        return lookup(key).setValue(key, value);
    }

    @Override
    public boolean setValue(Key key, Date value) {
        boolean setValue;
        try {
            setValue = lookup(key).setValue(key, value);
        } catch (NumberFormatException ex) {
            Log.error(TAG, ex);
            setValue = false;
        }
        return setValue;
    }

    @Override
    public Date getValue(Key key, Date defaultDate) {
        try {
            // On success the stored date replaces defaultDate; if the delegate throws
            // NumberFormatException, the caller's default is returned unchanged.
            defaultDate = lookup(key).getValue(key, defaultDate);
        } catch (NumberFormatException ex) {
            Log.error(TAG, ex);
        }
        return defaultDate;
    }

    @Override
    public boolean clearValue(Key key) {
        return lookup(key).clearValue(key);
    }

    @Override
    public boolean containsKey(Key key) {
        return lookup(key).containsKey(key);
    }

    @Override
    public void clearAll(String store) {
        // The store name both picks the provider and is passed on, so the chosen provider clears
        // that store.
        lookup(store).clearAll(store);
    }

    @Override
    public Transaction transaction() {
        return new LookupProxyTransaction();
    }

    /**
     * Puts off choosing the delegate until the first put or remove, because only a Key carries the
     * store name.
     */
    public class LookupProxyTransaction implements Transaction {
        private Transaction delegate;

        private LookupProxyTransaction() {
        }

        private Transaction lookup(Key key) {
            // The first key's store decides the delegate for the whole transaction; later keys
            // from other stores are written into that same delegate.
            if (delegate == null)
                delegate = AppPreferencesProvider.this.lookup(key).transaction();
            return delegate;
        }

        @Override
        public Transaction put(Key key, boolean value) {
            // Returns the delegate's transaction, not this proxy, so chained calls continue
            // directly on the delegate.
            return lookup(key).put(key, value);
        }

        @Override
        public Transaction put(Key key, int value) {
            return lookup(key).put(key, value);
        }

        @Override
        public Transaction put(Key key, long value) {
            return lookup(key).put(key, value);
        }

        @Override
        public Transaction put(Key key, String value) {
            return lookup(key).put(key, value);
        }

        @Override
        public Transaction put(Key key, Date value) {
            return lookup(key).put(key, value);
        }

        @Override
        public Transaction remove(Key key) {
            return lookup(key).remove(key);
        }

        @Override
        public boolean commit() {
            // With no put or remove yet there is nothing to write, so commit returns false and
            // apply does nothing.
            return delegate != null ? delegate.commit() : false;
        }

        @Override
        public void apply() {
            if (delegate != null)
                delegate.apply();
        }
    }
}
