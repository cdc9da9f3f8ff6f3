/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.calsalia.app.maia.sharp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SharpExecutorUtils {

    // 单例模式创建单例线程池
    public static class ExecutorServiceSyncHolder {
        /**
         * The nested holder class creates the executor only when it is first accessed.
         */
        public static final ExecutorService THREAD_POOL = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns the Future so a caller can wait for or cancel the task; an exception thrown by the
     * task is held in the Future instead of being propagated.
     */
    public static Future<?> submit(Runnable runnable) {
        // 单例线程池提交任务
        return ExecutorServiceSyncHolder.THREAD_POOL.submit(runnable);
    }

}
