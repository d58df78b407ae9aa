package com.dorrifen.banking.commons.process;

/**
 * {@link Node } implementation which contains a reference
 * to an {@link Operation}.
 *
 * @see Node
 * @see Operation
 */
public final class OperationNode implements Node {

    private Operation operation;

    private OperationNode() {}

    /**
     * Creates a new OperationNode wrapping the given {@link Operation}
     *
     * @param operation operation to contain.
     * @return OperationNode wrapping the given Operation.
     */
    public static OperationNode newNode(Operation operation) {
        OperationNode node = new OperationNode();
        node.operation = operation;
        return node;
    }

    /**
     * @return contained operation.
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return operation.hashCode() * 13;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof OperationNode ? operation.equals(((OperationNode) o).operation) : false;
    }
}
