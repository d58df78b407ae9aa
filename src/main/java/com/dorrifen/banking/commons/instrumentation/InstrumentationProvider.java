package com.dorrifen.banking.commons.instrumentation;

/**
 * A crash, event and transaction reporting service behind {@link Instrumentation}.
 */
public interface InstrumentationProvider {

    /**
     * Starts the service; the parameters depend on the implementation.
     */
    void initialise(Object... parameters);

    boolean isInitialised();

    void sendException(Exception ex);

    void sendExceptionMessage(String className, String message, Exception ex);

    void sendEvent(String event);

    void transactionStart(String transactionName);

    void transactionStop(String transactionName);

    void transactionCancel(String transactionName, String screenName);

    void setUserIdentifier(String userId);

    /**
     * @return true if exceptions and events are to be reported
     */
    boolean isEnabled();

    /**
     * @return true if transactions are to be reported
     */
    boolean isTransactionEnabled();

}
