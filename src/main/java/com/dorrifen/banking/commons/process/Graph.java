package com.dorrifen.banking.commons.process;

import java.util.List;

/**
 * Mathematical structure used to represent and depict relations between
 * mathematical objects. In the context of this process framework Graph
 * is used to arrange various Operations towards the execution of a task.
 *
 * @param <N> concrete Node type
 * @param <E> concrete Edge type.
 *
 * @see Process
 * @see Operation
 */
public interface Graph<N extends Node, E extends Edge> {

    boolean isEmpty();

    List<N> getNodes();

    List<E> getEdges();

    List<E> getEdges(N node);

    N getNode(N startNode, E edge);

    List<N> getNodes(N startNode, List<E> edges);
}
