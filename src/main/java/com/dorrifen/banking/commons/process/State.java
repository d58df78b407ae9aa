package com.dorrifen.banking.commons.process;

/**
 * Special enumerations that represent the state of an {@link Operation}.
 * Implementations should return a meaningful State which dictates
 * which {@link com.dorrifen.banking.commons.process.Operation} to execute
 * next.
 *
 * @see Operation
 * @see Graph
 */
public interface State {}
