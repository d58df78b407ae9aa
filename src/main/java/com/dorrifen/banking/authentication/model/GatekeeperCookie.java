/*
 * Base for cookies read from gatekeeper JSON. The constructor fixes the name and starts with an
 * empty value. Each overridden setter only adds a Jackson binding for a capitalised key, such as
 * Value, Path or Expires, and then delegates to DefaultCookie.
 */
package com.dorrifen.banking.authentication.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.dorrifen.banking.commons.cookies.DefaultCookie;

public abstract class GatekeeperCookie extends DefaultCookie {

    /**
     * Subclasses pass the cookie name. The value stays empty until JSON supplies Value.
     */
    public GatekeeperCookie(String name) {
        super(name, "");
    }

    @Override
    @JsonSetter("Value")
    public void setValue(String value) {
        super.setValue(value);
    }

    @Override
    @JsonSetter("Path")
    public void setPath(String path) {
        super.setPath(path);
    }

    @Override
    @JsonSetter("Domain")
    public void setDomain(String domain) {
        super.setDomain(domain);
    }

    @Override
    @JsonProperty("Expires")
    public void setExpires(String expires) {
        super.setExpires(expires);
    }

    @Override
    @JsonSetter("Secure")
    public void setSecure(boolean secure) {
        super.setSecure(secure);
    }

    @Override
    @JsonSetter("HttpOnly")
    public void setHttpOnly(boolean httpOnly) {
        super.setHttpOnly(httpOnly);
    }
}
