/*
 * Static access to two shared process-wide pools, each created lazily through the holder-class
 * idiom.
 */
package com.calsalia.app.maia.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池工具类：execute/submit在缓存线程池中并发执行，submitSync在单线程池中按提交顺序执行
 */
public class ExecutorUtils {

    /**
     * The nested holder defers pool creation until it is first used, so an unused pool never
     * starts a thread.
     */
    public static class ExecutorServiceHolder {
        public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
    }

    public static class ExecutorServiceSyncHolder {
        public static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();
    }

    /**
     * An exception thrown by the task goes to the worker thread's uncaught-exception handler.
     */
    public static void execute(Runnable runnable) {
        ExecutorServiceHolder.THREAD_POOL.execute(runnable);
    }

    /**
     * An exception thrown by the task is captured in the returned Future and surfaces only through
     * get().
     */
    public static Future<?> submit(Runnable runnable) {
        return ExecutorServiceHolder.THREAD_POOL.submit(runnable);
    }

    /**
     * The single worker runs tasks one at a time, so a long task delays everything queued after
     * it.
     */
    public static Future<?> submitSync(Runnable runnable) {
        return ExecutorServiceSyncHolder.THREAD_POOL.submit(runnable);
    }
}
