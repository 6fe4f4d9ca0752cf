/*
 * Shares one cached thread pool across the process; the holder class creates it on the first
 * getExecutor call, and idle threads are reused.
 */
package com.netease.mobidroid;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPools {
    private Executor executor = Executors.newCachedThreadPool();

    private static class TaskExecutorHolder {
        private final static ThreadPools INSTANCE = new ThreadPools();
    }

    private ThreadPools() {
    }

    public static Executor getExecutor() {
        return TaskExecutorHolder.INSTANCE.executor;
    }
}
