/*
 * Builds the Gatekeeper data URI: https on the current environment's authority, a path picked from
 * config and environment, and the customer id as the uid query parameter.
 */
package com.dorrifen.banking.net;

import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.services.SecurityContext;

/**
 * URIBuilder configured for Gatekeeper
 */
public class GatekeeperURIBuilder extends URIBuilder {

    private static final String GATEKEEPER_CONFIG_KEY = "gatekeeper.useAlternateUri";

    private static final String EAM_PATH = "eam/servlet/getEamInterfaceData";
    private static final String ALT_GATEKEEPER_PATH = "gatekeeper/getintdata";

    public GatekeeperURIBuilder(final String customerId) {
        scheme("https");
        authority(SecurityContext.INSTANCE.getEnvironment().getAuthority());

        // The config flag, false when unset, forces the alternate path; otherwise the EAM servlet
        // path is used only when the environment has an EAM gateway configured.
        if (Config.get(GATEKEEPER_CONFIG_KEY, false)) {
            path(ALT_GATEKEEPER_PATH);
        } else {
            if (SecurityContext.INSTANCE.getEnvironment().isEAMGatewayConfigured()) {
                path(EAM_PATH);
            } else {
                path(ALT_GATEKEEPER_PATH);
            }
        }

        queryParameter("uid", customerId);
    }
}
