package com.calsalia.app.maia.core.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 在主线程执行任务、弹出Toast
 */
public class MainThreadPostUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void toast(String msg) {
        toast(msg, null);
    }

    /**
     * @param listener Toast视图挂载/移除时的回调
     */
    public static void toast(final String msg, final View.OnAttachStateChangeListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(GlobalConfig.getApplication(), msg, Toast.LENGTH_SHORT);
                if (listener != null && toast.getView() != null) {
                    toast.getView().addOnAttachStateChangeListener(listener);
                }
                toast.show();
            }
        });
    }
}
