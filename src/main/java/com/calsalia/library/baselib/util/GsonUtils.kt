/*
 * Wraps one shared Gson instance for JSON conversion; null or empty input returns null without
 * being parsed.
 */
package com.calsalia.library.baselib.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson序列化工具
 */
object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = if (json.isNullOrEmpty()) null else gson.fromJson(json, type)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = if (json.isNullOrEmpty()) null else gson.fromJson(json, clazz)
}
