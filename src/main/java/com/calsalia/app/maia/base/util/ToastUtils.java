/*
 * Toasts are shown on the main thread whatever thread calls them.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toast工具类，可在任意线程调用
 */
public class ToastUtils {
    /**
     * Created once against the main looper so background callers can post to it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence msg) {
        showAtLocation(context, msg, -1, 0, 0);
    }

    public static void show(Context context, @StringRes int resId) {
        show(context, context.getString(resId));
    }

    /**
     * gravity为-1时使用默认位置
     */
    public static void showAtLocation(Context context, CharSequence msg, int gravity, int xOffset, int yOffset) {
        // Null context or empty text shows nothing.
        if (context == null || StringUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used so the posted task does not keep the caller's Activity
        // alive.
        final Context appContext = context.getApplicationContext();
        Runnable task = () -> {
            Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
            if (gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        };
        // A call already on the main thread shows at once; other threads post the task so Toast is
        // built on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
