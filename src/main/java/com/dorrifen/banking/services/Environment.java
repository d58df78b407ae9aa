/*
 * Maps each deployment environment to the host authority that its HTTPS base URI is built from,
 * plus a flag for whether the EAM gateway is configured there. Only SIT passes false; every other
 * constant uses the one-argument constructor, which sets the flag to true. fromName resolves a
 * constant by its exact enum name.
 */
package com.dorrifen.banking.services;

import java.net.URI;

/**
 * Environment enumeration
 */
public enum Environment {
    PROD("app.example"),
    SIT("sit.portal.example", false),
    SIT1("sit1.app.example"),
    SIT2("sit2.app.example"),
    SOCT1("soct1.portal.example"),
    STG("app.stg.srv.example"),
    SVP("svp.app.example"),
    SYS1("sys1.app.example"),
    SYS2("sys2.app.example"),
    UAT("uat.app.example"),
    TST2("app-dev2.internal.example"),
    TST3("app-dev3.internal.example");

    private boolean isEAMGatewayConfigured = true;
    private String uriAuthority;

    Environment(String uriAuthority) {
        this.uriAuthority = uriAuthority;
        this.isEAMGatewayConfigured = true;
    }

    Environment(String uriAuthority, boolean isGatewayConfigured) {
        this.uriAuthority = uriAuthority;
        this.isEAMGatewayConfigured = isGatewayConfigured;
    }
    public boolean isEAMGatewayConfigured() {
        return this.isEAMGatewayConfigured;
    }

    public String getAuthority() {
        return this.uriAuthority;
    }

    public URI getBaseUri() {
        return URI.create("https://" + this.uriAuthority);
    }

    @Override
    public String toString() {
        // Returns the host authority, not the constant name, so pass name() rather than toString()
        // to fromName.
        return this.uriAuthority;
    }

    public static Environment fromName(String name) {
        for (Environment environment : Environment.values()) {
            if (environment.name().equals(name)) {
                return environment;
            }
        }

        // Matching is exact and case-sensitive, so "uat", null or any unknown name falls back to
        // PROD instead of throwing.
        return PROD;
    }
}
