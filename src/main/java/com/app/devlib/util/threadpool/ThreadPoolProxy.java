package com.app.devlib.util.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed-size ThreadPoolExecutor whose idle threads end after keepAliveTime milliseconds.
 */
public class ThreadPoolProxy {
    private final ThreadPoolExecutor executor;

    public ThreadPoolProxy(int poolSize, long keepAliveTime) {
        executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Takes the task out of the queue if it has not started yet.
     */
    public void remove(Runnable task) {
        executor.remove(task);
    }
}
