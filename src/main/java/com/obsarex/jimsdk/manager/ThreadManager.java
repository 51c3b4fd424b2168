/*
 * One shared cached thread pool. execute hands each task to an idle thread or starts a new one,
 * with no limit on the thread count and no order between tasks.
 */
package com.obsarex.jimsdk.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work off the main thread. */
public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }
}
