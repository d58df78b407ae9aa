/*
 * Static facade for reading contacts that forwards each call to a ContactsProvider looked up in
 * CommonsRegistry on first use and cached in a static field.
 */
package com.dorrifen.banking.commons.contacts;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.contacts.entity.Contact;

import java.util.Collection;

public final class Contacts {

    private static ContactsProvider provider;

    private Contacts() {
    }

    /**
     * Only a non-null result stays cached; if the lookup gives null, the next call looks it up
     * again.
     */
    private static ContactsProvider getProvider() {
        if (Contacts.provider == null) {
            provider = CommonsRegistry.INSTANCE.lookup(ContactsProvider.class);
        }
        return provider;
    }

    public static Collection<Contact> getContacts(PhoneNumberValidator phoneNumberValidator) {
        return getProvider().getContacts(phoneNumberValidator);
    }
}
