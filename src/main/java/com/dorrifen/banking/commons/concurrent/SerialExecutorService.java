package com.dorrifen.banking.commons.concurrent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one at a time, in the order given, on a worker thread from the factory. The
 * worker ends when the queue is empty and a new one is made for the next task, so an idle
 * executor holds no thread. An exception thrown by a task given to {@link #execute(Runnable)} goes
 * to the handler and the next task still runs; tasks given to <code>submit</code> keep their
 * exception in the returned Future.
 */
public class SerialExecutorService extends AbstractExecutorService {

    private final ThreadFactory threadFactory;
    private final Thread.UncaughtExceptionHandler handler;

    private final Object lock = new Object();
    private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    /** The running worker, or null while idle. Guarded by lock. */
    private Thread worker;
    private boolean shutdown;

    public SerialExecutorService(ThreadFactory threadFactory, Thread.UncaughtExceptionHandler handler) {
        if (threadFactory == null) {
            throw new IllegalArgumentException("ThreadFactory must not be null");
        }
        this.threadFactory = threadFactory;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException("Can not execute null task");
        }
        synchronized (lock) {
            if (shutdown) {
                throw new RejectedExecutionException("Executor has been shut down");
            }
            tasks.add(command);
            if (worker == null) {
                worker = threadFactory.newThread(new Worker());
                if (worker == null) {
                    tasks.remove(command);
                    throw new RejectedExecutionException("ThreadFactory made no thread");
                }
                worker.start();
            }
        }
    }

    private class Worker implements Runnable {
        @Override
        public void run() {
            while (true) {
                Runnable task;
                synchronized (lock) {
                    task = tasks.poll();
                    if (task == null) {
                        worker = null;
                        lock.notifyAll();
                        return;
                    }
                }
                try {
                    task.run();
                } catch (Throwable ex) {
                    if (handler != null) {
                        handler.uncaughtException(Thread.currentThread(), ex);
                    }
                }
            }
        }
    }

    @Override
    public void shutdown() {
        synchronized (lock) {
            shutdown = true;
            lock.notifyAll();
        }
    }

    /**
     * Drops the waiting tasks, returning them, and interrupts the running one.
     */
    @Override
    public List<Runnable> shutdownNow() {
        synchronized (lock) {
            shutdown = true;
            List<Runnable> pending = new ArrayList<Runnable>(tasks);
            tasks.clear();
            if (worker != null) {
                worker.interrupt();
            }
            lock.notifyAll();
            return pending;
        }
    }

    @Override
    public boolean isShutdown() {
        synchronized (lock) {
            return shutdown;
        }
    }

    @Override
    public boolean isTerminated() {
        synchronized (lock) {
            return shutdown && worker == null && tasks.isEmpty();
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (!(shutdown && worker == null && tasks.isEmpty())) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    return false;
                }
                TimeUnit.NANOSECONDS.timedWait(lock, remaining);
            }
            return true;
        }
    }
}
