package com.dorrifen.banking.commons.instrumentation;

import com.dorrifen.banking.commons.CommonsRegistry;

/**
 * <b>Instrumentation Facade Class</b>.
 * <p>
 * Hands reports to the {@link InstrumentationProvider} registered in the {@link CommonsRegistry}.
 * Nothing is sent while no provider is registered, or while the provider is not initialised or
 * not enabled for that kind of report; the log calls this on every error, so it never throws for
 * a missing provider.
 */
public final class Instrumentation {

    /** Hide utility class constructor. */
    private Instrumentation() {
        // constructor should not be visible
    }

    /**
     * Looked up on every call, so a provider registered at any time is used.
     */
    private static InstrumentationProvider getProvider() {
        if (CommonsRegistry.INSTANCE.isRegistered(InstrumentationProvider.class)) {
            InstrumentationProvider provider = CommonsRegistry.INSTANCE.lookup(InstrumentationProvider.class);
            if (provider != null && provider.isInitialised()) {
                return provider;
            }
        }
        return null;
    }

    public static void sendExceptionMessage(final String className, final String message, final Exception ex) {
        InstrumentationProvider provider = getProvider();
        if (provider != null && provider.isEnabled()) {
            provider.sendExceptionMessage(className, message, ex);
        }
    }

    public static void transactionStop(final String transactionName) {
        InstrumentationProvider provider = getProvider();
        if (provider != null && provider.isTransactionEnabled()) {
            provider.transactionStop(transactionName);
        }
    }
}
