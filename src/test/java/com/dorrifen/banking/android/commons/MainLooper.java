package com.dorrifen.banking.android.commons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Lets work running on background threads (AsyncTasks, executors) finish and post back to the
 * main thread.
 */
public final class MainLooper {

    private MainLooper() {
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s), moving its clock on so that
     * delayed posts come due.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out waiting", condition.call());
    }
}
