package com.dorrifen.banking.commons.process;

/**
 * Represents a perceived set of operations comprised of a start and end
 * objective. This concisely abstracts away the details other than the unit-of-work-based
 * execution {@link Graph graph}.
 *
 * @see Graph
 * @see Operation
 */
public interface Process {

    void start();
}
