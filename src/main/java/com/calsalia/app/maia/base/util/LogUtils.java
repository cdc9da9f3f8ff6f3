package com.calsalia.app.maia.base.util;

import android.util.Log;

/**
 * @apiNote 全局错误日志管理器
 * */
public class LogUtils {
    public static final String TAG = "[maia-log]";
    /**
     * False until initialize(true) runs, so every log method does nothing before that.
     */
    public static boolean sIsDebug;
    /**
     * These three fields are shared by all log calls: getMethodNames writes them and createLog
     * reads them, so that order must be kept.
     */
    public static String fileName;
    public static String methodName;
    public static int lineNumber;

    /**
     * 初始化log管理器
     */
    public static void initialize(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * 是否显示console log
     */
    public static boolean isDebuggable() {
        return sIsDebug;
    }


    public static synchronized void d(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.d(TAG, createLog(content));
    }

    public static synchronized void i(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.i(TAG, createLog(content));

    }

    public static synchronized void e(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.e(TAG, createLog(content));

    }

    public static void e(Throwable tr) {
        // A throwable with no message is logged with the text "null".
        e(tr.getMessage(), tr);
    }


    public static synchronized void e(String content, Throwable tr) {
        if (!isDebuggable()) return;

        // Uses the throwable's own trace, so the location shown is index 1 of where tr was
        // created, not the caller of this method.
        StackTraceElement[] trace = tr.getStackTrace();
        getMethodNames(trace);

        Log.e(TAG, createLog(content), tr);

    }

    public static synchronized void v(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.v(TAG, createLog(content));

    }

    public static synchronized void w(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.w(TAG, createLog(content));

    }

    public static synchronized void wtf(String content) {
        if (!isDebuggable()) return;

        // The stack is captured here so that index 1 is the caller.
        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        getMethodNames(trace);

        Log.wtf(TAG, createLog(content));

    }

    public static void getMethodNames(StackTraceElement[] sElements) {

        // A trace of length 0 or 1 leaves the values from the previous log call in place.
        if (sElements != null && sElements.length > 1) {
            fileName = sElements[1].getFileName();
            methodName = sElements[1].getMethodName();
            lineNumber = sElements[1].getLineNumber();
        }

    }

    /**
     * For example, "[Main.java -> onCreate:42]hello"; content follows the bracket with no space.
     */
    public static String createLog(String content) {

        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append(fileName);
        buffer.append(" -> ");
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append("]");
        buffer.append(content);

        return buffer.toString();
    }


}
