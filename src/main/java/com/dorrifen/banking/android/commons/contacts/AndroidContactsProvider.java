/*
 * Reads the device contacts through the ContentResolver, sorted by name, and for each contact that
 * reports a phone number runs a second query for its phone rows. A number is kept only when the
 * given validator accepts it and also formats it to a non-empty string. The result holds only the
 * contacts that ended up with at least one kept number. Both cursors are closed in finally blocks.
 */
package com.dorrifen.banking.android.commons.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.dorrifen.banking.android.commons.util.AppVersion;
import com.dorrifen.banking.commons.contacts.ContactsProvider;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidator;
import com.dorrifen.banking.commons.contacts.entity.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContactsProvider} implementation utilising android api.
 */
public class AndroidContactsProvider implements ContactsProvider {

    /**
     * Used only to reach the ContentResolver on each call.
     */
    private Context context;

    public AndroidContactsProvider(final Context context) {
        this.context = context;
    }

    @Override
    public List<Contact> getContacts(final PhoneNumberValidator phoneNumberValidator) {
        List<Contact> localContacts = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        // Returns a cursor over the five columns of ContactsQuery.PROJECTION. If the cursor is
        // null or has no rows, an empty list is returned.
        Cursor contactCursor =
            cr.query(Contacts.CONTENT_URI, ContactsQuery.PROJECTION, null, null, ContactsQuery.SORT_ORDER);

        try {
        if ((null != contactCursor) && contactCursor.moveToFirst()) {
            do {
                Contact localContact = new Contact();

                String contactId = contactCursor.getString(contactCursor.getColumnIndex(BaseColumns._ID));
                String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsQuery.NAME));

                localContact.setId(contactId);
                localContact.setName(name);

                String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as text and parsed. A contact with 0 skips the phone
                // query and never enters the result.
                if (Integer.parseInt(hasPhone) > 0) {
                    // Runs one query per contact, with the contact id bound as the selection
                    // argument.
                    Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = ? ", new String[] { contactId }, null);
                    try {
                    if ((null != phoneCursor) && phoneCursor.moveToFirst()) {
                        do {
                            // get phone number
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                            // Formatting can still yield an empty string after validation, so the
                            // emptiness check below is still needed.
                            if (phoneNumberValidator.isValidNumber(phoneNumber)) {
                                phoneNumber = phoneNumberValidator.formatNumber(phoneNumber);
                                if (!TextUtils.isEmpty(phoneNumber)) {
                                    localContact.getPhones().add(phoneNumber);
                                    // The contact joins the list when its first number is kept.
                                    // Later numbers are added to the same object already in the
                                    // list, so it is not added twice.
                                    if (!localContacts.contains(localContact)) {
                                        localContacts.add(localContact);
                                    }
                                }
                            }
                        } while (phoneCursor.moveToNext());
                    }
                    } finally {
                        // Closed for each contact, even if the validator throws.
                        if (null != phoneCursor) {
                            phoneCursor.close();
                        }
                    }
                }
            } while (contactCursor.moveToNext());
        }
        } finally {
            if (null != contactCursor) {
                contactCursor.close();
            }
        }
        return localContacts;
    }

    public interface ContactsQuery {

        /**
         * Chooses DISPLAY_NAME_PRIMARY when AppVersion.hasHoneycomb() is true, otherwise
         * DISPLAY_NAME. getContacts reads the name through this column.
         */
        final String NAME = AppVersion.hasHoneycomb() ?
            Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        final String SORT_ORDER = " upper( " + ContactsQuery.NAME + " ) ASC ";
        /**
         * The fourth entry falls back to _ID, so the projection keeps five columns on either
         * branch.
         */
        @SuppressLint("InlinedApi")
        final String[] PROJECTION = {
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            NAME,
            AppVersion.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts._ID,
            Contacts.HAS_PHONE_NUMBER };
    }
}
