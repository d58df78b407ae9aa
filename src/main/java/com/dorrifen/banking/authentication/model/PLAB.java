package com.dorrifen.banking.authentication.model;

/**
 * The gatekeeper's "PLAB" cookie (bound through GatekeeperCookies.setPlab).
 */
public class PLAB extends GatekeeperCookie {

    public PLAB() {
        super("PLAB");
    }
}
