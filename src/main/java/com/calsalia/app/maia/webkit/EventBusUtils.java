/*
 * Hands messages to c.b().f(...), either at once or later from a Handler bound to the main looper.
 * postDelayed(Object) waits DELAY_TIME, which is one second.
 */
package com.calsalia.app.maia.webkit;

import android.os.Handler;
import android.os.Looper;

import k.b.a.c;

public class EventBusUtils {
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static final long DELAY_TIME = 1000L;

    public static void post(Object message) {
        c.b().f(message);
    }

    /**
     * The delayed post always runs on the main thread, whatever thread called it, because HANDLER
     * uses the main looper.
     */
    public static void postDelayed(final Object message) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(message);
            }
        }, DELAY_TIME);
    }
    /**
     * Schedules any Runnable on the same main-thread handler with a delay chosen by the caller.
     */
    public static void postDelayed(Runnable action, long delayMillis) {
        HANDLER.postDelayed(action, delayMillis);
    }

}
