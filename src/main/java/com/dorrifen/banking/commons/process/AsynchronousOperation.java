package com.dorrifen.banking.commons.process;

import java.util.concurrent.Callable;

/**
 * Special Operation that executes asynchronously.
 *
 * @param <S> concrete State type.
 *
 * @see Process
 */
public interface AsynchronousOperation<S extends State> extends Operation<S>, Callable<S> {

    /**
     * Used to determine when the Operation has timed out.
     *
     * @return timeout in ms.
     */
    long getTimeoutInMillis();

    /**
     * @return default error state in case the Operation produces an exception
     * or timeout.
     */
    S getDefaultErrorState();
}
