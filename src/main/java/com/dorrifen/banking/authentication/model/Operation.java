/*
 * One submittable gatekeeper operation: a name used for lookup, a method string, the accept
 * charset, the target URI, the form input and any cookies to send.
 */
package com.dorrifen.banking.authentication.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;

public class Operation {
    private String name, method, acceptCharset;
    private URI submitToUri;
    private Gatekeeper.Input input;
    private GatekeeperCookies cookies;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Both accessors carry the hyphenated name, so JSON is read and written under accept-charset.
     */
    @JsonProperty("accept-charset")
    public String getAcceptCharset() {
        return acceptCharset;
    }

    @JsonProperty("accept-charset")
    public void setAcceptCharset(String acceptCharset) {
        this.acceptCharset = acceptCharset;
    }

    public URI getSubmitToUri() {
        return submitToUri;
    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string. The exception propagates
     * to the caller, unlike Gatekeeper.Reference.setLocation, which logs and leaves its field
     * unset.
     */
    public void setSubmitToUri(String submitToUri) {
        this.submitToUri = URI.create(submitToUri);
    }

    public Gatekeeper.Input getInput() {
        return input;
    }

    public void setInput(Gatekeeper.Input input) {
        this.input = input;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GatekeeperCookies getCookies() {
        return cookies;
    }

    public void setCookies(GatekeeperCookies cookies) {
        this.cookies = cookies;
    }
}
