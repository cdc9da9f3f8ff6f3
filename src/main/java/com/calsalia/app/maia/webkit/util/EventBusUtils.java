/*
 * Thin wrappers around the default EventBus. post sends immediately on the caller's thread, while
 * both postDelayed variants schedule work on a Handler bound to the main looper, so delayed events
 * are posted from the main thread.
 */
package com.calsalia.app.maia.webkit.util;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    /**
     * Delay in milliseconds used by postDelayed(Object), here one second.
     */
    public static final long DELAY_TIME = 1000;
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postDelayed(final Object event) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, DELAY_TIME);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
