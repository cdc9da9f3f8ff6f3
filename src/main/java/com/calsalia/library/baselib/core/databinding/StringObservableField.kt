/*
 * Holds a String that is never null; set(null) stores an empty string.
 */
package com.calsalia.library.baselib.core.databinding

/**
 * 可读写的字符串字段，未赋值时为空字符串
 */
class StringObservableField(private var value: String = "") {

    fun get(): String = value

    fun set(value: String?) {
        this.value = value ?: ""
    }
}
