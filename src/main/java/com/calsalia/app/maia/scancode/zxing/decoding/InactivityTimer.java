/*
 * Finishes the activity once 5 minutes pass without a call to onActivity. Each onActivity call
 * cancels the pending task and schedules a new one on a single-thread scheduler. shutdown cancels
 * the task and stops the executor, after which onActivity schedules nothing.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 一段时间（5分钟）无扫码结果时关闭页面，避免相机长时间耗电
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Activity mActivity;
    private ScheduledFuture<?> mFuture;

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        // The countdown starts as soon as the timer is created.
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // After shutdown, schedule would throw RejectedExecutionException, so this check skips it.
        if (!mExecutor.isShutdown()) {
            mFuture = mExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (mFuture != null) {
            // cancel(true) also interrupts the task if it is already running.
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        mExecutor.shutdownNow();
    }
}
