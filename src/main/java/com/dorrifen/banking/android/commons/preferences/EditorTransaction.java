/*
 * Adapts a caller-supplied SharedPreferences.Editor to the Transaction interface. Each Key is
 * written by its name only, so the target file is whatever the Editor was opened on and the Key's
 * store is ignored.
 */
package com.dorrifen.banking.android.commons.preferences;

import android.content.SharedPreferences;

import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

public class EditorTransaction implements Transaction {
    private SharedPreferences.Editor editor;

    public EditorTransaction(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean commit() {
        // Synchronous write; returns the Editor's success flag.
        return editor.commit();
    }

    @Override
    public void apply() {
        // Queues the write and returns at once.
        editor.apply();
    }

    @Override
    public Transaction put(Key key, boolean value) {
        this.editor.putBoolean(key.getName(), value);
        return this;
    }

    @Override
    public Transaction put(Key key, int value) {
        this.editor.putInt(key.getName(), value);
        return this;
    }

    @Override
    public Transaction put(Key key, long value) {
        this.editor.putLong(key.getName(), value);
        return this;
    }

    @Override
    public Transaction put(Key key, String value) {
        this.editor.putString(key.getName(), value);
        return this;
    }

    @Override
    public Transaction put(Key key, Date value) {
        // Dates become decimal strings of epoch milliseconds: 1500 ms becomes "1500" and null
        // becomes "0". DefaultSharedPreferencesProvider stores a long instead.
        return put(key, value == null ? "0" : Long.toString(value.getTime()));
    }

    @Override
    public Transaction remove(Key key) {
        this.editor.remove(key.getName());
        return this;
    }
}
