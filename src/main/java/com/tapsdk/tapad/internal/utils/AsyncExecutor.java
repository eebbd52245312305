/*
 * Wraps one cached thread pool shared by the SDK; it reuses idle threads and makes a new one when
 * none is free, so a task starts at once instead of waiting in a queue.
 */
package com.tapsdk.tapad.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The SDK's IO executor.
 */
public final class AsyncExecutor {

    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private AsyncExecutor() {
    }

    /**
     * Runs the task on the IO executor; false when the executor refuses it.
     */
    public static boolean tryExecuteIO(Runnable task) {
        try {
            IO.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
