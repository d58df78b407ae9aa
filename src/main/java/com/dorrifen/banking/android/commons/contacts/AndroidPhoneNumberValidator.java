package com.dorrifen.banking.android.commons.contacts;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidator;

/**
 * AUSTRALIAN_MOBILE accepts only numbers libphonenumber classes as Australian mobiles.
 * OTHER_NUMBER rejects everything.
 */
public enum AndroidPhoneNumberValidator implements PhoneNumberValidator {
    AUSTRALIAN_MOBILE {
        public static final String AUSTRALIA_REGION_CODE = "AU";

        // Returns the national format of an Australian mobile, or "" for null, unparsable,
        // non-Australian or non-mobile input. Callers treat "" as rejected.
        @Override
        public String formatNumber(final String phoneNumber) {
            String formattedPhoneNumber = "";
            if (null == phoneNumber) {
                return formattedPhoneNumber;
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            Phonenumber.PhoneNumber number;
            // With AU as the default region, numbers without a country code are read as
            // Australian. Numbers with another +code keep their own region and are dropped below.
            try {
                // try to parse the number with the Australian
                // region set
                number = phoneUtil.parse(phoneNumber, AUSTRALIA_REGION_CODE);
            } catch (NumberParseException e) {
                // can't parse, return the empty string
                return formattedPhoneNumber;
            }

            // if nothing was parsed, return empty string
            if (null == number) {
                return formattedPhoneNumber;
            }

            // check that is is an Australian Number
            String regionCode = phoneUtil.getRegionCodeForNumber(number);

            // if it is not an Australian number, return empty string
            if (!AUSTRALIA_REGION_CODE.equals(regionCode)) {
                return formattedPhoneNumber;
            }

            // format phone number
            formattedPhoneNumber = phoneUtil.format(number, PhoneNumberFormat.NATIONAL);

            // if it didn't format the number correctly, return the empty string
            if (null == formattedPhoneNumber) {
                return formattedPhoneNumber;
            }

            // check that it is a mobile number
            PhoneNumberType numberType = phoneUtil.getNumberType(number);
            if (numberType != PhoneNumberType.MOBILE) {
                return "";
            }

            return formattedPhoneNumber;
        }

        // True only when the number parses, is valid for Australia and is typed MOBILE. A
        // FIXED_LINE_OR_MOBILE result is rejected too.
        @Override
        public boolean isValidNumber(final String phoneNumber) {
            boolean result = false;
            if (null == phoneNumber) {
                return result;
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number;
            try {
                // try to parse the number with the Australian
                // region set
                number = phoneUtil.parse(phoneNumber, AUSTRALIA_REGION_CODE);
            } catch (NumberParseException e) {
                // can't parse
                return result;
            }

            // if nothing was parsed, return false
            if (null == number) {
                return result;
            }

            if (phoneUtil.isValidNumberForRegion(number, AUSTRALIA_REGION_CODE)) {
                // check that it is a mobile number
                PhoneNumberType numberType = phoneUtil.getNumberType(number);
                result = (numberType == PhoneNumberType.MOBILE);
            }
            return result;
        }
    },
    /**
     * Accepts nothing, so getContacts with this validator always returns an empty list.
     */
    OTHER_NUMBER {
        @Override
        public String formatNumber(String phoneNumber) {
            return "";
        }

        @Override
        public boolean isValidNumber(String phoneNumber) {
            return false;
        }
    }
}
