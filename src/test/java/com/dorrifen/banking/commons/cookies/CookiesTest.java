/*
 * Tests the static Cookies facade. Cookies from CookieFactory are added, looked up by URI and
 * name, and joined into a request Cookie header, and each test starts from an emptied jar.
 */
package com.dorrifen.banking.commons.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Cookies made by the factory, kept by the registered cookies provider (the Cookies facade) and formatted for a
 * request, the request-verification token recoded through the registered Base64Wrapper.
 */
public class CookiesTest {

    private static final String URI = "https://online.bank.example/mobile/";

    @Before
    public void clear() {
        // The jar is shared, so it is emptied before each test to keep earlier cookies out of the
        // lookups.
        Cookies.clear(false);
    }

    @Test
    public void cookiesAreSetKeptAndReadBack() {
        CookieFactory factory = CookieFactory.newInstance();
        Cookies.addCookie(factory.newCookie("session", "abc"));
        Cookies.addCookies(Arrays.asList(factory.newCookie("label", "Home"), factory.newCookie("screenId", "5")));

        assertEquals("abc", Cookies.getCookie(URI, "session").getValue());
        // Matches come back in the order of the name list, and unknown names are skipped. That is
        // why screenId precedes session even though session was added first.
        List<Cookie> picked = Cookies.getCookies(URI, Arrays.asList("screenId", "unknown", "session"));
        // Each pair is written as name=value, with pairs joined by ';' and no space.
        assertEquals("screenId=5;session=abc", Cookies.formatRequestHeader(picked));

        Cookies.clear(false);
        assertTrue(Cookies.getCookies(URI).isEmpty());
        assertNull(Cookies.getCookie(URI, "session"));
    }

    @Test
    public void requestHeaderRecodesOnlyABase64VerificationToken() {
        CookieFactory factory = CookieFactory.newInstance();
        Cookie token = factory.newCookie(Cookies.PARAM_REQUESTVALIDATOR, "-_8");
        Cookie other = factory.newCookie("other", "-_8");
        // Only the verification-token cookie is recoded: URL-safe '-' and '_' become '+' and '/',
        // and '=' padding brings 3 characters to 4. The same value under another name passes
        // unchanged.
        assertEquals("__RequestVerificationToken=+/8=;other=-_8", Cookies.formatRequestHeader(Arrays.asList(token, other)));

        Cookie notBase64 = factory.newCookie(Cookies.PARAM_REQUESTVALIDATOR + "_x", "a b!");
        // A value that isn't Base64 is left as it is, and a null list gives an empty header.
        assertEquals("__RequestVerificationToken_x=a b!", Cookies.formatRequestHeader(Arrays.asList(notBase64)));
        assertEquals("", Cookies.formatRequestHeader(null));
    }
}
