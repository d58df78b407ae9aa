/*
 * Tests the preference stores through AppPreferencesProvider, which picks a store for each Key
 * from the name its getStore returns, and through a SecurePreferencesProvider wrapped around an
 * UnsecurePreferencesProvider. Each test writes values of several types, reads them back through
 * the provider, and then opens the backing SharedPreferences file directly to see what was
 * actually written. The key helper builds an anonymous Key for any store type and name. The file
 * helper opens the SharedPreferences file named after a store type, so assertions can look beneath
 * the provider.
 */
package com.dorrifen.banking.android.commons.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrifen.banking.android.commons.preferences.AppPreferencesProvider.StoreType;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.security.Crypto;
import com.dorrifen.banking.commons.store.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;

/**
 * The app's preference stores: the two secure stores and the in-memory one hash names and encrypt
 * values, the unsecure one keeps them as given.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Robolectric's application; both the provider and the file helper reach the same
     * SharedPreferences files through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void secureStoresEncryptUnderHashedNamesAndGiveValuesBack() throws Exception {
        AppPreferencesProvider prefs = new AppPreferencesProvider(app);
        // Keys built ad hoc reach the secure default store and the in-memory store, next to the
        // predefined Keys that already name their stores.
        Key attempts = key(StoreType.SECURE_DEFAULT, "logon_attempts");
        Key session = key(StoreType.SECURE_IN_MEMORY, "session_token");

        assertTrue(prefs.setValue(Keys.APPLICATION_UNIQUE_ID, "0f1e2d3c4b5a"));
        assertTrue(prefs.setValue(attempts, 3));
        // The two flags are written through a transaction rather than setValue; they are only read
        // back after commit, whose result must be true.
        Transaction transaction = prefs.transaction();
        transaction.put(Keys.PREF_IS_ROOTED, true);
        transaction.put(Keys.PREF_IS_DEVICE_TRUSTED, false);
        assertTrue(transaction.commit());
        // A Date goes into the in-memory store; reading it back with a null default cast to Date
        // selects the Date overload of getValue.
        assertTrue(prefs.setValue(session, new Date(1500000000000L)));

        assertEquals("0f1e2d3c4b5a", prefs.getValue(Keys.APPLICATION_UNIQUE_ID));
        // The int default 0 selects the int overload, so getting 3 shows the value came from the
        // store and not from the default.
        assertEquals(3, prefs.getValue(attempts, 0));
        assertTrue(prefs.getValue(Keys.PREF_IS_ROOTED, false));
        assertFalse(prefs.getValue(Keys.PREF_IS_DEVICE_TRUSTED, true));
        assertEquals(new Date(1500000000000L), prefs.getValue(session, (Date) null));

        // on disk: hashed names with a salt beside each, no plain name or value
        Map<String, ?> stored = file(StoreType.SECURE_USER).getAll();
        // The stored entry name is the hex hash of the plain key name, and a second entry with
        // ".salt" appended sits beside it in the SECURE_USER file, where APPLICATION_UNIQUE_ID is
        // expected to land.
        String name = Crypto.hexHash("application_unique_id");
        assertTrue(stored.containsKey(name) && stored.containsKey(name + ".salt"));
        assertFalse(stored.containsKey("application_unique_id"));
        assertFalse(stored.containsValue("0f1e2d3c4b5a"));
        // The attempts count must not show up as the plain string "3" in the secure default file
        // either.
        assertFalse(file(StoreType.SECURE_DEFAULT).getAll().containsValue("3"));

        // Once the value is cleared, containsKey turns false and getValue falls back to the
        // default it is given.
        assertTrue(prefs.clearValue(Keys.APPLICATION_UNIQUE_ID));
        assertFalse(prefs.containsKey(Keys.APPLICATION_UNIQUE_ID));
        assertEquals("none", prefs.getValue(Keys.APPLICATION_UNIQUE_ID, "none"));
    }

    @Test
    public void unsecureStoreKeepsPlainValues() {
        AppPreferencesProvider prefs = new AppPreferencesProvider(app);

        assertTrue(prefs.setValue(Keys.LAST_UPDATE_KEY, "Tue, 01 Aug 2017 10:00:00 GMT"));
        assertTrue(prefs.setValue(Keys.TRACK_ID, 42L));

        assertEquals("Tue, 01 Aug 2017 10:00:00 GMT", prefs.getValue(Keys.LAST_UPDATE_KEY));
        // The unsecure store writes under the key's plain name and keeps the string exactly as
        // given.
        assertEquals("Tue, 01 Aug 2017 10:00:00 GMT", file(StoreType.UNSECURE_DEFAULT).getString("last_update_time", null));
        // a store the provider has no entry for is a SharedPreferences file of its name
        assertEquals(42L, prefs.getValue(Keys.TRACK_ID, 0L));
        // Reading with getLong only finds the value if the provider stored TRACK_ID as a long.
        assertEquals(42L, app.getSharedPreferences("NPS_Preferences", Context.MODE_PRIVATE).getLong("track_id_for_nps", 0L));
    }

    /**
     * The pass-phrase provider: its key algorithm name is blanked in the code, so it keeps values
     * as given; they still come back.
     */
    @Test
    public void passPhraseProviderGivesValuesBack() {
        // A file of its own, secure_test, keeps this test's entries out of the app's store files.
        SharedPreferences shared = app.getSharedPreferences("secure_test", Context.MODE_PRIVATE);
        // The secure provider writes through the unsecure one, so every entry ends up in the
        // shared file opened above.
        SecurePreferencesProvider prefs = new SecurePreferencesProvider(new UnsecurePreferencesProvider(shared));
        Key key = key(StoreType.SECURE_USER, "card_alias");

        assertTrue(prefs.setValue(key, "Everyday account"));
        assertTrue(prefs.setValue(key(StoreType.SECURE_USER, "first_logon"), true));

        assertEquals("Everyday account", prefs.getValue(key));
        assertTrue(prefs.getValue(key(StoreType.SECURE_USER, "first_logon"), false));
        assertTrue(prefs.clearValue(key));
        // After clearValue the default "gone" comes back instead of the stored alias.
        assertEquals("gone", prefs.getValue(key, "gone"));
    }

    private SharedPreferences file(StoreType store) {
        return app.getSharedPreferences(store.store(), Context.MODE_PRIVATE);
    }

    /**
     * Builds a Key whose store name is the one that StoreType.store gives, so the provider and the
     * file helper agree on which file is meant.
     */
    private static Key key(final StoreType store, final String name) {
        return new Key() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getStore() {
                return store.store();
            }
        };
    }
}
