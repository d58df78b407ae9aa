package com.dorrifen.banking.commons.process;

/**
 * Coordinates the set up and execution of a custom process.
 *
 * @param <P> concrete Process type.
 *
 * @see Process
 */
public interface Controller<P extends Process> {

    /**
     * Executes the given process. A process generally represents a series
     * of operations that together meet a certain objective.
     *
     * @param process process to execute.
     */
    void start(P process);
}
