/*
 * Creates cookies as java.net.HttpCookie objects wrapped in JavaHttpCookie, and sets the domain on
 * the underlying cookie before wrapping when one is given.
 */
package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieFactory;

import java.net.HttpCookie;

public class JavaHttpCookieFactory extends CookieFactory {
    
    @Override
    public Cookie newCookie(String name, String value) {
        return new JavaHttpCookie(new HttpCookie(name, value));
    }
    
    @Override
    public Cookie newCookie(String name, String value, String domain) {
        HttpCookie httpCookie = new HttpCookie(name, value);
        httpCookie.setDomain(domain);
        return new JavaHttpCookie(httpCookie);
    }

}
