/*
 * Thin wrappers over android.util.Log that print only while isLog is true. A null tag becomes the
 * default tag and a null message becomes an empty string. The one-argument overloads and d forward
 * to the two-argument methods, so each level checks the switch in one place.
 */
package com.calsalia.library.net.interception.logging.util

import android.util.Log

/**
 * 日志工具，isLog为false时不输出
 */
object LogUtils {
    private const val DEFAULT_TAG = "Calsalia"

    @JvmStatic
    var isLog = true

    @JvmStatic
    fun debugInfo(tag: String?, msg: String?) {
        if (isLog) Log.d(tag ?: DEFAULT_TAG, msg ?: "")
    }

    @JvmStatic
    fun debugInfo(msg: String?) = debugInfo(DEFAULT_TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) = debugInfo(tag, msg)

    @JvmStatic
    fun d(msg: String?) = debugInfo(DEFAULT_TAG, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (isLog) Log.i(tag ?: DEFAULT_TAG, msg ?: "")
    }

    @JvmStatic
    fun i(msg: String?) = i(DEFAULT_TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (isLog) Log.e(tag ?: DEFAULT_TAG, msg ?: "")
    }

    @JvmStatic
    fun e(msg: String?) = e(DEFAULT_TAG, msg)
}
