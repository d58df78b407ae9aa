/*
 * Service contract behind Contacts; the caller's PhoneNumberValidator is passed straight to the
 * implementation.
 */
package com.dorrifen.banking.commons.contacts;

import com.dorrifen.banking.commons.contacts.entity.Contact;

import java.util.Collection;

public interface ContactsProvider {

    Collection<Contact> getContacts(PhoneNumberValidator phoneNumberValidator);

}
