/*
 * Writes debug, warning and error messages to Logcat, all under one fixed tag.
 */
package sdk.log;

import android.util.Log;

/**
 * OpenInstall初始化日志
 */
public final class InstallLogger {

    private static final String TAG = "OpenInstall";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
