package com.dorrifen.banking.commons.process;

/**
 * {@link Edge} implementation which connects two
 * {@link OperationNode}s together. This represents the
 * edge which the given {@link State} enum hooks onto.
 *
 * @see Edge
 * @see OperationNode
 * @see State
 */
final class StateEdge implements Edge {

    private State state;

    private StateEdge() {}

    /**
     * Creates a new StateEdge based on the given {@link State}.
     *
     * @param state source state.
     * @return StateEdge wrapping the given State.
     */
    public static StateEdge newEdge(State state) {
        StateEdge edge = new StateEdge();
        edge.state = state;
        return edge;
    }

    /**
     * @return contained State.
     */
    public State getState() {
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return state.hashCode() * 13;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StateEdge ? state.equals(((StateEdge) o).state) : false;
    }
}
