/*
 * Contract for checking whether a string is a valid phone number and for formatting a number.
 */
package com.dorrifen.banking.commons.contacts;

public interface PhoneNumberValidator {

    boolean isValidNumber(final String maybeValid);

    String formatNumber(final String number);

}
