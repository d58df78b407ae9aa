package com.dorrifen.banking.commons.process;

import com.dorrifen.banking.commons.concurrent.DefaultThreadFactory;
import com.dorrifen.banking.commons.concurrent.DefaultUncaughtExceptionHandler;
import com.dorrifen.banking.commons.concurrent.SerialExecutorService;
import com.dorrifen.banking.commons.logging.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implementation {@link Controller} for {@link Graph} based
 * {@link Process} types. Optimised for synchronous and asynchronous
 * processes.
 *
 * @see Controller
 * @see Process
 * @see AsynchronousOperation
 */
public class GraphProcessController implements Controller<GraphProcess> {

    private static final String TAG = GraphProcessController.class.getSimpleName();

    private Queue<OperationNode> operationQueue;
    private DefaultProcessGraph<OperationNode, StateEdge> graph;
    private OperationNode node;
    private State state;

    public GraphProcessController() {
        operationQueue = new LinkedList<OperationNode>();
    }

    /**
     * Initiates the process represented by the given {@link GraphProcess}. Operations contained within
     * the {@link com.dorrifen.banking.commons.process.Graph} are run on a one-by-one basis starting at the root node till the conclusion of
     * the graph. States returned from executed Operations are used to determine which path to
     * follow along the Graph to the next Operation.
     *
     * @param process user defined {@link GraphProcess} instance.
     */
    @Override
    public void start(GraphProcess process) {
        graph = process.getGraph();

        if (graph == null) {
            throw new IllegalStateException("Process graph is not set");
        }

        if (graph.isEmpty()) {
            throw new IllegalStateException("Process graph is empty");
        }

        node = graph.getNodes().get(0);
        if (node == null) {
            throw new IllegalStateException("No root node found");
        }

        operationQueue.add(node);

        while ((node = operationQueue.poll()) != null) {

            Operation operation = node.getOperation();

            //Handle async operations
            if (operation instanceof AsynchronousOperation) {
                Thread.UncaughtExceptionHandler handler = new DefaultUncaughtExceptionHandler();
                ExecutorService executor = new SerialExecutorService(new DefaultThreadFactory(handler, "SerialExecutor"), handler);

                //Block for result
                Future<State> futureState = executor.submit((AsynchronousOperation) operation);
                try {
                    state = futureState.get(((AsynchronousOperation) operation).getTimeoutInMillis(), TimeUnit.MILLISECONDS);
                } catch (ExecutionException ex) {
                    Log.error(TAG, "Execution of async operation failed", ex);
                    state = ((AsynchronousOperation) operation).getDefaultErrorState();
                } catch (InterruptedException ex) {
                    Log.error(TAG, "Execution of async operation interrupted", ex);
                    state = ((AsynchronousOperation) operation).getDefaultErrorState();
                } catch (TimeoutException ex) {
                    Log.error(TAG, "Execution of async operation timed out", ex);
                    state = ((AsynchronousOperation) operation).getDefaultErrorState();
                } catch (CancellationException ex) {
                    Log.error(TAG, "Execution of async operation cancelled", ex);
                    state = ((AsynchronousOperation) operation).getDefaultErrorState();
                } finally {
                    futureState.cancel(true);
                    executor.shutdownNow();
                }
            }
            //Sync operation
            else {
                state = operation.run();
            }

            //Filter on edges matching the state
            List<StateEdge> edges = graph.getEdges(node);
            for (Iterator<StateEdge> i = edges.iterator(); i.hasNext(); ) {
                StateEdge next = i.next();
                if (!next.getState().equals(state)) {
                    i.remove();
                }
            }

            //Join the remainder of the nodes
            List<OperationNode> nodes = graph.getNodes(node, edges);
            for (OperationNode n : nodes) {
                operationQueue.add(n);
            }
        }
    }
}
