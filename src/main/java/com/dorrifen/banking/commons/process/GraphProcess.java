package com.dorrifen.banking.commons.process;

/**
 * A {@link Process} implementation that keeps a {@link Graph} of
 * {@link Operation operations} and an associated
 * {@link GraphProcessController}.
 *
 * @see Process
 * @see Operation
 * @see Graph
 * @see GraphProcessController
 */
public class GraphProcess implements Process {

    private DefaultProcessGraph<OperationNode, StateEdge> graph;
    private GraphProcessController controller;

    public GraphProcess() {
        graph = new DefaultProcessGraph<OperationNode, StateEdge>();
        controller = new GraphProcessController();
    }

    @Override
    public void start() {
        controller.start(this);
    }

    DefaultProcessGraph getGraph() {
        return graph;
    }

    /**
     * Sets up a root OperationNode on the Graph.
     *
     * @param operation root Operation.
     * @return created OperationNode.
     */
    public OperationNode begin(Operation operation) {
        OperationNode node = OperationNode.newNode(operation);
        graph.add(node);
        return node;
    }

    /**
     * Adds onto to the {@link Graph} to create a logical link referencing the
     * various nodes and edges involved in the {@link Operation operations}.
     *
     * @param start the start Operation.
     * @param state the Operation end state from the start Operation.
     * @param operation the Operation that follows from the given state.
     *
     * @throws IllegalStateException    if the process graph is not set.
     * @throws IllegalArgumentException if start node, state or operation is null.
     */
    public OperationNode next(OperationNode start, State state, Operation operation) {

        if (graph == null) {
            throw new IllegalStateException("Process graph is not set");
        }

        if (start == null) {
            throw new IllegalArgumentException("Start node is null");
        }

        if (state == null) {
            throw new IllegalArgumentException("State is null");
        }

        if (operation == null) {
            throw new IllegalArgumentException("Operation is null");
        }

        StateEdge edge = StateEdge.newEdge(state);
        OperationNode end = OperationNode.newNode(operation);
        graph.add(start, edge, end);
        return end;
    }
}
