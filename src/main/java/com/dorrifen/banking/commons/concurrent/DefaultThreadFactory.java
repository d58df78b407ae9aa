package com.dorrifen.banking.commons.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named <code>prefix-N</code> (N counting from 1) that report escaped
 * exceptions to the given handler, so idle workers never keep the process alive.
 */
public class DefaultThreadFactory implements ThreadFactory {

    private final Thread.UncaughtExceptionHandler handler;
    private final String namePrefix;
    private final int priority;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public DefaultThreadFactory(Thread.UncaughtExceptionHandler handler, String namePrefix) {
        this(handler, namePrefix, Thread.NORM_PRIORITY);
    }

    /**
     * @param priority the priority of each new thread, between Thread.MIN_PRIORITY and
     *                 Thread.MAX_PRIORITY
     */
    public DefaultThreadFactory(Thread.UncaughtExceptionHandler handler, String namePrefix, int priority) {
        this.handler = handler;
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(priority);
        // A null handler leaves the thread group's handling in place.
        thread.setUncaughtExceptionHandler(handler);
        return thread;
    }
}
