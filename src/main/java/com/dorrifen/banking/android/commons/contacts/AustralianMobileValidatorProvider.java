/*
 * Returns the shared AUSTRALIAN_MOBILE enum constant, so every caller gets the same validator
 * instance.
 */
package com.dorrifen.banking.android.commons.contacts;

import com.dorrifen.banking.commons.contacts.PhoneNumberValidator;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidatorProvider;

public class AustralianMobileValidatorProvider implements PhoneNumberValidatorProvider {

    @Override
    public PhoneNumberValidator getPhoneNumberValidator() {
        return AndroidPhoneNumberValidator.AUSTRALIAN_MOBILE;
    }
}
