/*
 * Builds small operation graphs on a GraphProcess: begin sets the first operation, and next(node,
 * state, op) adds an edge taken when that node ends in that state. Each test starts the process
 * and checks the order in which operations ran. Synchronous operations return their end state from
 * run. Asynchronous ones are invoked through call, and when they throw or outlive their timeout
 * the process follows their default error state, here ERROR.
 */
package com.dorrifen.banking.commons.process;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * A GraphProcess runs its operations through GraphProcessController, following the edge of each operation's end
 * state until no edge matches.
 */
public class GraphProcessTest {

    /**
     * End states that label the edges.
     */
    enum Step implements State { OK, FAILED, ERROR }

    /**
     * Synchronized because asynchronous operations may append from another thread.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /** A synchronous operation that records its name and ends in the given state. */
    private Operation<Step> sync(final String name, final Step end) {
        return new Operation<Step>() {
            @Override
            public Step run() {
                ran.add(name);
                return end;
            }
        };
    }

    /** An asynchronous operation that records its name, waits for the latch (if any), then ends in the given state. */
    private AsynchronousOperation<Step> async(final String name, final Step end, final CountDownLatch latch,
            final long timeout) {
        return new AsynchronousOperation<Step>() {
            @Override
            public Step call() throws Exception {
                ran.add(name);
                if (latch != null) {
                    latch.await();
                }
                // A null end state makes the call throw, which models a failing operation.
                if (end == null) {
                    throw new IllegalStateException(name + " failed");
                }
                return end;
            }

            @Override
            public Step run() {
                // Fails the test loudly if the process ever runs an asynchronous operation
                // synchronously.
                throw new AssertionError("an asynchronous operation is called, not run");
            }

            @Override
            public long getTimeoutInMillis() {
                return timeout;
            }

            @Override
            public Step getDefaultErrorState() {
                return Step.ERROR;
            }
        };
    }

    @Test
    public void syncAndAsyncOperationsRunToTheEnd() {
        GraphProcess process = new GraphProcess();
        OperationNode check = process.begin(sync("check", Step.OK));
        OperationNode fetch = process.next(check, Step.OK, async("fetch", Step.OK, null, 5000));
        process.next(check, Step.FAILED, sync("report", Step.OK));
        process.next(fetch, Step.OK, sync("show", Step.OK));
        process.next(fetch, Step.ERROR, sync("retry later", Step.OK));

        // The assertion right after relies on start blocking until no edge matches.
        process.start();

        // The path is check OK, then fetch OK, then show; report and retry later are never
        // reached.
        assertEquals(Arrays.asList("check", "fetch", "show"), ran);
    }

    @Test
    public void asyncTimeoutOrFailureGoesToTheDefaultErrorState() {
        CountDownLatch never = new CountDownLatch(1);
        GraphProcess process = new GraphProcess();
        // slow waits on a latch that is not released within its 50 ms timeout, so it ends in ERROR
        // and takes that edge instead of the OK one.
        OperationNode slow = process.begin(async("slow", Step.OK, never, 50));
        process.next(slow, Step.OK, sync("too late", Step.OK));
        // failing throws, which also maps to ERROR, so recover runs instead of unexpected.
        OperationNode failing = process.next(slow, Step.ERROR, async("failing", null, null, 5000));
        process.next(failing, Step.OK, sync("unexpected", Step.OK));
        process.next(failing, Step.ERROR, sync("recover", Step.OK));

        process.start();
        // Released only after start returns, so slow's blocked call can finish without its result
        // being used.
        never.countDown();

        assertEquals(Arrays.asList("slow", "failing", "recover"), ran);
    }
}
