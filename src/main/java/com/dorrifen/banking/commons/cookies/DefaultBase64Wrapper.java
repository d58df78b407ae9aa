package com.dorrifen.banking.commons.cookies;

import java.util.Base64;

/**
 * Recodes a Base64 cookie value into standard Base64 with padding. The value may use the standard
 * or the URL-safe alphabet, with or without padding; a value that is not Base64 gives null, so
 * the original is kept.
 */
public class DefaultBase64Wrapper implements Base64Wrapper {

    @Override
    public String recodeCookieValue(final String input) {
        if (input == null) {
            return null;
        }
        String standard = input.trim().replace('-', '+').replace('_', '/');
        while (standard.length() % 4 != 0) {
            standard = standard + '=';
        }
        try {
            return Base64.getEncoder().encodeToString(Base64.getDecoder().decode(standard));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

}
