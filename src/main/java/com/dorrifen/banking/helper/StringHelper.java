/*
 * Validates login input by checking a customer id and password against fixed patterns, throwing
 * CredentialsValidationException with a status naming what failed instead of returning false. Both
 * validators first reject blank input through isNullOrEmpty, which also treats whitespace-only
 * strings as empty. They then apply the regexes with matches(), so the whole string must fit the
 * pattern, not just part of it.
 */
package com.dorrifen.banking.helper;

import com.dorrifen.banking.exception.CredentialsValidationException;

import java.util.regex.Pattern;

public class StringHelper {
    /**
     * Exactly eight digits: "12345678" passes, while "1234567" and "123456789" fail.
     */
    private static Pattern customerIdPattern = Pattern.compile("[0-9]{8}");
    /**
     * Exactly six ASCII letters or digits: "abc123" passes, but "abc12!" fails on the symbol.
     */
    private static Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9]{6}");

    public static boolean validateCustomerId(final String customerId) throws CredentialsValidationException {

        if (StringHelper.isNullOrEmpty(customerId)) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.NO_CUSTOMER_ID);
        }

        boolean validCustomerId = customerIdPattern.matcher(customerId).matches();

        if (!validCustomerId) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.INVALID_CUSTOMER_ID);
        }

        return true;
    }

    public static boolean validateCustomerCredentials(final String customerId, final String password) throws CredentialsValidationException {

        // This combined blank check must run before the single ones, or input with both fields
        // blank would report only NO_CUSTOMER_ID.
        if (isNullOrEmpty(customerId) && isNullOrEmpty(password)) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.NO_CUSTOMER_ID_OR_PASSWORD);
        }

        if (isNullOrEmpty(customerId)) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.NO_CUSTOMER_ID);
        }

        if (isNullOrEmpty(password)) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.NO_PASSWORD);
        }

        boolean validCustomerId = customerIdPattern.matcher(customerId).matches();

        boolean validPassword = passwordPattern.matcher(password).matches();

        // Both match results are computed before any throw, so a double failure reports the
        // combined status; the method only ever returns true.
        if (!validCustomerId && !validPassword) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.INVALID_CUSTOMER_ID_OR_PASSWORD);
        }
        else if (!validCustomerId) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.INVALID_CUSTOMER_ID);
        }
        else if (!validPassword) {
            throw new CredentialsValidationException(CredentialsValidationException.ValidationStatus.INVALID_PASSWORD);
        }

        return true;
    }

    /**
     * Returns true if the passed in String is null, empty or whitespace only, false otherwise.
     * @param string the string for check
     * @return whether the passed in String is null or empty.
     */
    public static boolean isNullOrEmpty(String string) {
        // trim() makes "   " count as empty, unlike StringUtil.isNullOrEmpty.
        return string == null || string.trim().isEmpty();
    }
}
