/*
 * Forwards exceptions, events, transactions and the user id straight to the static Splunk Mint API
 * once initialise has started a session. Whether the service and its transactions are on is read
 * from two Config keys, each with false passed as the fallback. Unlike
 * MintInstrumentationProvider, network monitoring is switched off only when the caller asks for it
 * through an optional third argument.
 */
package com.dorrifen.banking.android.commons.instrumentation;

import android.content.Context;

import com.splunk.mint.Mint;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.instrumentation.InstrumentationProvider;

public class MintDebugInstrumentationProvider implements InstrumentationProvider {

    private String KEY_SPLUNK_SERVICE_AVAILABLE = "splunk.service.enabled";
    private String KEY_SPLUNK_TRANSACTION_SERVICE_AVAILABLE = "splunk.transaction.service.enabled";

    private boolean initialised;

    @Override
    public void initialise(Object... parameters) {
        // The optional Boolean at index 2 is handled first so that disableNetworkMonitoring is
        // called before initAndStartSession; a missing or non-Boolean value leaves monitoring as
        // it is.
        if (parameters.length > 2 && parameters[2] instanceof Boolean) {
            boolean disableNetworkMonitoring = (Boolean) parameters[2];
            if (disableNetworkMonitoring) Mint.disableNetworkMonitoring();
        }
        // Needs a Context at index 0 and a String at index 1; with fewer arguments or other types
        // no session is started and isInitialised keeps returning false.
        if (parameters.length > 1 && (parameters[0] instanceof Context && parameters[1] instanceof String)) {
            Mint.initAndStartSession((Context)parameters[0], (String)parameters[1]);
            initialised = true;
        }
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public void sendException(Exception ex) {
        Mint.logException(ex);
    }

    @Override
    public void sendExceptionMessage(String className, String message, Exception ex) {
        Mint.logExceptionMessage(className, message, ex);
    }

    @Override
    public void sendEvent(String event) {
        Mint.logEvent(event);
    }

    @Override
    public void transactionStart(String transactionName) {
        Mint.transactionStart(transactionName);
    }

    @Override
    public void transactionStop(String transactionName) {
        Mint.transactionStop(transactionName);
    }

    @Override
    public void transactionCancel(String transactionName, String screenName) {
        Mint.transactionCancel(transactionName, screenName);
    }

    @Override
    public void setUserIdentifier(String userId) {
        Mint.setUserIdentifier(userId);
    }

    @Override
    public boolean isEnabled() {
        return Config.get(KEY_SPLUNK_SERVICE_AVAILABLE, false);
    }

    @Override
    public boolean isTransactionEnabled() {
        return Config.get(KEY_SPLUNK_TRANSACTION_SERVICE_AVAILABLE, false);
    }
}
