/*
 * Service contract that PhoneNumberValidators looks up in CommonsRegistry to obtain a validator.
 */
package com.dorrifen.banking.commons.contacts;

public interface PhoneNumberValidatorProvider {

    public PhoneNumberValidator getPhoneNumberValidator();

}
