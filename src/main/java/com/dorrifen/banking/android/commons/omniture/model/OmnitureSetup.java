package com.dorrifen.banking.android.commons.omniture.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON representation of the measurement set-up: report suite, tracking server and switches.
 */
public class OmnitureSetup {

    @JsonProperty("reportingSuiteID")
    private String reportingSuiteID;

    @JsonProperty("trackingServer")
    private String trackingServer;

    @JsonProperty("currency")
    private String currency;

    @JsonProperty("offlineTracking")
    private boolean offlineTracking;

    @JsonProperty("debugLogging")
    private boolean debugLogging;

    @JsonProperty("sslEnabled")
    private boolean sslEnabled;

    public String getReportingSuiteID() {
        return reportingSuiteID;
    }

    public String getTrackingServer() {
        return trackingServer;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean getOfflineTracking() {
        return offlineTracking;
    }

    public boolean getDebugLogging() {
        return debugLogging;
    }

    public boolean getsSLEnabled() {
        return sslEnabled;
    }
}
