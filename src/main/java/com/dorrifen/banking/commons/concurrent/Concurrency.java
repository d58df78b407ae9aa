package com.dorrifen.banking.commons.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The application's shared executors, each made on first use and then kept.
 * <ul>
 * <li>serial: one task at a time, in submission order;</li>
 * <li>parallel: a thread per waiting task, idle threads ending after a while, so a task may block
 * on another one it submitted;</li>
 * <li>priority: the same, on threads of the highest priority, for work the user waits on;</li>
 * <li>scheduled: delayed and periodic tasks.</li>
 * </ul>
 * Exceptions that escape tasks go to the current uncaught exception handler, which may be replaced
 * at any time, also for threads already made.
 */
public enum Concurrency {

    // Enum Singleton
    INSTANCE;

    /** Seconds an idle pool thread waits for work before it ends. */
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private volatile Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new DefaultUncaughtExceptionHandler();

    /** Given to every thread; hands on to the handler current when an exception escapes. */
    private final Thread.UncaughtExceptionHandler delegatingHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Thread.UncaughtExceptionHandler handler = uncaughtExceptionHandler;
            if (handler != null) {
                handler.uncaughtException(thread, ex);
            }
        }
    };

    private ExecutorService serialExecutorService;
    private ExecutorService parallelExecutorService;
    private ExecutorService priorityExecutorService;
    private ScheduledExecutorService scheduledExecutorService;

    public synchronized ExecutorService getSerialExecutorService() {
        if (serialExecutorService == null) {
            serialExecutorService = new SerialExecutorService(
                    new DefaultThreadFactory(delegatingHandler, "SerialExecutor"), delegatingHandler);
        }
        return serialExecutorService;
    }

    public synchronized ExecutorService getParallelExecutorService() {
        if (parallelExecutorService == null) {
            parallelExecutorService = newPool("ParallelExecutor", Thread.NORM_PRIORITY);
        }
        return parallelExecutorService;
    }

    public synchronized ExecutorService getPriorityExecutorService() {
        if (priorityExecutorService == null) {
            priorityExecutorService = newPool("PriorityExecutor", Thread.MAX_PRIORITY);
        }
        return priorityExecutorService;
    }

    public synchronized ScheduledExecutorService getScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1,
                    new DefaultThreadFactory(delegatingHandler, "ScheduledExecutor"));
        }
        return scheduledExecutorService;
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    private ExecutorService newPool(String name, int priority) {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new DefaultThreadFactory(delegatingHandler, name, priority));
    }
}
