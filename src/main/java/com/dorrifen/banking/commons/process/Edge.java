package com.dorrifen.banking.commons.process;

/**
 * Represents a connection between two {@link Node}s within a {@link Graph}.
 */
public interface Edge {}
