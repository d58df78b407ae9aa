package com.dorrifen.banking.commons.process;

/**
 * Represents single unit of work in a {@link Process} {@link Graph}.
 *
 * @param <S> concrete State type.
 *
 * @see Graph
 */
public interface Operation<S extends State> {

    /**
     * Executes unit of work represented by the Operation.
     *
     * @return end state from the Operation.
     */
    S run();
}
