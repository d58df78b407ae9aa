package com.dorrifen.banking.commons.process;

/**
 * Represents an entry within a {@link Graph}.
 */
public interface Node {}
