/*
 * Recodes a cookie value; Cookies.formatRequestHeader applies it to request verification token
 * cookies.
 */
package com.dorrifen.banking.commons.cookies;

public interface Base64Wrapper {

    public String recodeCookieValue(String input);

}
