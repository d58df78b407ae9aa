/*
 * Four contacts go into an in-memory content provider registered under the contacts authority, and
 * the contact-list task then reads them through the registered contacts provider and filters
 * phones with the registered validator. The list arrives through a listener callback, so the test
 * idles the main looper until it is set. Contacts without a valid number drop out, each kept
 * number is reformatted with spaces, and Adam Smith comes before zoe Citizen although zoe was
 * added first. The validator is then checked directly.
 */
package com.dorrifen.banking.android.commons.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorrifen.banking.android.commons.MainLooper;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.contacts.ContactsProvider;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidator;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidatorProvider;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidators;
import com.dorrifen.banking.commons.contacts.entity.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The contact list read from the device's contacts keeps only Australian mobile numbers, in
 * national format.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The task holds its listener weakly (the screen that asks keeps it): kept here too, or a GC drops the result. */
    private RetrieveContactListTask.OnContactListLoadedListener listener;

    @Test
    public void contactListHoldsAustralianMobilesOnly() throws Exception {
        // as ModuleLoader will register them
        CommonsRegistry.INSTANCE.register(ContactsProvider.class, new AndroidContactsProvider(RuntimeEnvironment.getApplication()));
        // Registered before the task starts, since the phone filtering relies on it.
        CommonsRegistry.INSTANCE.register(PhoneNumberValidatorProvider.class, new AustralianMobileValidatorProvider());

        // setupContentProvider creates DeviceContacts, runs its onCreate and registers it for
        // ContactsContract.AUTHORITY, so contacts queries reach this class.
        DeviceContacts device = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // A +61 mobile and a landline; only the mobile survives, as 0412 345 678.
        device.add(1, "zoe Citizen", "+61 412 345 678", "(02) 9293 9111");
        // Already national; it only gains spaces in 4-3-3 groups, as 0423 456 789.
        device.add(2, "Adam Smith", "0423456789");
        // A +44 number and text that is not a number, so the contact drops out.
        device.add(3, "Visitor", "+44 7700 900123", "call me");
        // No numbers: has_phone_number is 0 and there are no phone rows.
        device.add(4, "No Phone");

        // Carries the list from the callback to the test and gives the wait a null check.
        final AtomicReference<List<Contact>> loaded = new AtomicReference<>();
        listener = new RetrieveContactListTask.OnContactListLoadedListener() {
            @Override
            public void onListLoaded(List<Contact> contacts) {
                loaded.set(contacts);
            }
        };
        RetrieveContactListTask.startLoadingContactList(listener);
        // Idles the main looper until the callback has set the list.
        MainLooper.idleUntil(() -> loaded.get() != null);

        List<Contact> contacts = loaded.get();
        // Contacts 3 and 4 are gone, leaving two, with Adam Smith first though added second.
        assertEquals(2, contacts.size());
        assertEquals("Adam Smith", contacts.get(0).getName());
        assertEquals(Arrays.asList("0423 456 789"), contacts.get(0).getPhones());
        assertEquals("zoe Citizen", contacts.get(1).getName());
        assertEquals(Arrays.asList("0412 345 678"), contacts.get(1).getPhones());

        // An unspaced mobile passes; a truncated number and null fail; formatting a landline gives
        // an empty string rather than the number.
        PhoneNumberValidator validator = PhoneNumberValidators.getPhoneNumberValidator();
        assertTrue(validator.isValidNumber("0412345678"));
        assertFalse(validator.isValidNumber("0412 345"));
        assertFalse(validator.isValidNumber(null));
        assertEquals("", validator.formatNumber("(02) 9293 9111"));
    }

    /** The device's contacts: contacts and their phone rows, queried as the contacts provider is. */
    public static class DeviceContacts extends ContentProvider {

        /**
         * Opened in onCreate and filled by add(); queries read from it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            // Column names follow those the contacts provider exposes, so the task's projections
            // resolve against these tables.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                    + " photo_thumb_uri TEXT, has_phone_number INTEGER)");
            // data1 holds the number, as in the contacts data rows; contact_id links each row to
            // its contact.
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
            return true;
        }

        /**
         * Inserts a contact with lookup key lookup-<id> and one phones row per number;
         * has_phone_number is 1 when numbers are given, so add(4, "No Phone") stores 0 and no
         * rows.
         */
        void add(int id, String name, String... phones) {
            ContentValues contact = new ContentValues();
            contact.put("_id", id);
            contact.put("lookup", "lookup-" + id);
            contact.put("display_name", name);
            contact.put("has_phone_number", phones.length > 0 ? 1 : 0);
            db.insert("contacts", null, contact);
            for (String phone : phones) {
                ContentValues row = new ContentValues();
                row.put("contact_id", id);
                row.put("data1", phone);
                db.insert("phones", null, row);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the Contacts URI maps to the contacts table; every other URI, phone queries
            // included, reads phones. Selection, arguments and sort order go to SQLite unchanged.
            String table = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? "contacts" : "phones";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // The type and write methods return null or zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
