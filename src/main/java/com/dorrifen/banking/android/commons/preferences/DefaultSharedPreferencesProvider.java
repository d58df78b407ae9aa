/*
 * Stores values in Android SharedPreferences, using the Key's store as the private file name and
 * its name as the entry name. Nothing is cached: every call reopens the file through the
 * Application and, for writes, gets a fresh Editor. Single writes use apply(), which queues the
 * disk write, so setters and clearValue return true without knowing whether it succeeded. Dates
 * are kept as long epoch milliseconds.
 */
package com.dorrifen.banking.android.commons.preferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

public class DefaultSharedPreferencesProvider implements PreferencesProvider {
    /**
     * Used only to open preference files by name.
     */
    private Application application;

    public DefaultSharedPreferencesProvider(Application application) {
        this.application = application;
    }

    private SharedPreferences lookup(String store) {
        return application.getSharedPreferences(store, Context.MODE_PRIVATE);
    }

    private SharedPreferences lookup(Key key) {
        return lookup(key.getStore());
    }

    private SharedPreferences.Editor edit(String store) {
        return lookup(store).edit();
    }

    private SharedPreferences.Editor edit(Key key) {
        return lookup(key).edit();
    }

    @Override
    public boolean getValue(Key key, boolean defaultValue) {
        return lookup(key).getBoolean(key.getName(), defaultValue);
    }

    @Override
    public boolean setValue(Key key, boolean value) {
        edit(key).putBoolean(key.getName(), value).apply();
        // Always true; the outcome of the asynchronous apply() cannot be seen here.
        return true;
    }

    @Override
    public int getValue(Key key, int defaultValue) {
        return lookup(key).getInt(key.getName(), defaultValue);
    }

    @Override
    public boolean setValue(Key key, int value) {
        edit(key).putInt(key.getName(), value).apply();
        return true;
    }

    @Override
    public long getValue(Key key, long defaultValue) {
        return lookup(key).getLong(key.getName(), defaultValue);
    }

    @Override
    public boolean setValue(Key key, long value) {
        edit(key).putLong(key.getName(), value).apply();
        return true;
    }

    @Override
    public String getValue(Key key) {
        // A missing entry yields null.
        return lookup(key).getString(key.getName(), null);
    }

    @Override
    public String getValue(Key key, String defaultValue) {
        return lookup(key).getString(key.getName(), defaultValue);
    }

    @Override
    public boolean setValue(Key key, String value) {
        edit(key).putString(key.getName(), value).apply();
        return true;
    }

    @Override
    public Date getValue(Key key, Date defaultDate) {
        // defaultDate.getTime() is evaluated before the read, so defaultDate must not be null even
        // when the entry exists. Example: a default of new Date(0) with no entry returns new
        // Date(0).
        return new Date(lookup(key).getLong(key.getName(), defaultDate.getTime()));
    }

    @Override
    public boolean setValue(Key key, Date value) {
        // value must not be null, since value.getTime() would throw NullPointerException; the
        // transaction's put(Key, Date) instead maps null to 0.
        edit(key).putLong(key.getName(), value.getTime()).apply();
        return true;
    }

    @Override
    public boolean clearValue(Key key) {
        edit(key).remove(key.getName()).apply();
        return true;
    }

    @Override
    public boolean containsKey(Key key) {
        return lookup(key).contains(key.getName());
    }

    @Override
    public void clearAll(String store) {
        // Removes every entry of the named file, not just keys this class wrote.
        edit(store).clear().apply();
    }

    @Override
    public Transaction transaction() {
        return new LookupProxyTransaction();
    }

    /**
     * Collects edits into one Editor so that commit or apply writes them together.
     */
    public class LookupProxyTransaction implements Transaction {
        private SharedPreferences.Editor delegate;

        private LookupProxyTransaction() {
        }

        private SharedPreferences.Editor lookup(Key key) {
            // The Editor belongs to the first key's store; later keys with another store are
            // written into that same file.
            if (delegate == null)
                delegate = DefaultSharedPreferencesProvider.this.lookup(key).edit();
            return delegate;
        }

        @Override
        public Transaction put(Key key, boolean value) {
            lookup(key).putBoolean(key.getName(), value);
            return this;
        }

        @Override
        public Transaction put(Key key, int value) {
            lookup(key).putInt(key.getName(), value);
            return this;
        }

        @Override
        public Transaction put(Key key, long value) {
            lookup(key).putLong(key.getName(), value);
            return this;
        }

        @Override
        public Transaction put(Key key, String value) {
            lookup(key).putString(key.getName(), value);
            return this;
        }

        @Override
        public Transaction put(Key key, Date value) {
            // Stored as a long, matching getValue(Key, Date)
            return put(key, value == null ? 0L : value.getTime());
        }

        @Override
        public Transaction remove(Key key) {
            lookup(key).remove(key.getName());
            return this;
        }

        @Override
        public boolean commit() {
            // commit() writes synchronously and returns the Editor's success flag; with no edits
            // yet it returns false, and apply does nothing.
            return delegate != null ? delegate.commit() : false;
        }

        @Override
        public void apply() {
            if (delegate != null)
                delegate.apply();
        }
    }
}
