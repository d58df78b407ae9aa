/*
 * Static facade that returns the validator of a PhoneNumberValidatorProvider, which is looked up
 * in CommonsRegistry on first use and cached in a static field.
 */
package com.dorrifen.banking.commons.contacts;

import com.dorrifen.banking.commons.CommonsRegistry;

public final class PhoneNumberValidators {

    private static PhoneNumberValidatorProvider provider;

    private PhoneNumberValidators() {
    }

    /**
     * If the lookup gives null, nothing is cached and the next call looks it up again.
     */
    private static PhoneNumberValidatorProvider getProvider() {
        if (PhoneNumberValidators.provider == null) {
            provider = CommonsRegistry.INSTANCE.lookup(PhoneNumberValidatorProvider.class);
        }
        return provider;
    }

    public static PhoneNumberValidator getPhoneNumberValidator() {
        return getProvider().getPhoneNumberValidator();
    }
}
