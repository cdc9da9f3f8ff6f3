/*
 * Wraps android.util.Log behind one global on/off switch. The top-level helpers all log at error
 * level, under this file's TAG unless another tag is given.
 */
package com.calsalia.common.utils

import android.util.Log

/**
 * 日志输出，按级别写入logcat
 */
object LogUtils {

    enum class LogLevel {
        I,      //I级别日志，用于记录关键步骤信息。
        D,      //D级别日志，用于记录调试日志信息。
        W,      //W级别日志，用于记录警告信息。
        E       //E级别日志，用于记录错误日志信息。
    }

    @JvmStatic
    var enable = true

    @JvmStatic
    fun log(level: LogLevel, tag: String, msg: String?) {
        // With enable false, every call returns before Log is touched.
        if (!enable) return
        // A null message is written as the text null.
        val text = msg ?: "null"
        when (level) {
            LogLevel.I -> Log.i(tag, text)
            LogLevel.D -> Log.d(tag, text)
            LogLevel.W -> Log.w(tag, text)
            LogLevel.E -> Log.e(tag, text)
        }
    }
}

private const val TAG = "Calsalia"

fun String?.logE(tag: String = TAG) = LogUtils.log(LogUtils.LogLevel.E, tag, this)

fun loge(tag: String = TAG, msg: String?) = LogUtils.log(LogUtils.LogLevel.E, tag, msg)

/**
 * Same as loge, except that the tag must be passed.
 */
fun Loge(tag: String, msg: String?) = LogUtils.log(LogUtils.LogLevel.E, tag, msg)
