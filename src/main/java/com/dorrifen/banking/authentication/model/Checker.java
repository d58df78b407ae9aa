package com.dorrifen.banking.authentication.model;

/**
 * The gatekeeper's "checker" cookie (bound through GatekeeperCookies.setChecker).
 */
public class Checker extends GatekeeperCookie {

    public Checker() {
        super("checker");
    }
}
