/*
 * Returns an empty string from getValue() while no value has been set.
 */
package com.calsalia.library.baselib.core.livedata

import androidx.lifecycle.MutableLiveData

/**
 * 未赋值时返回空字符串的String LiveData
 */
class StringLiveData : MutableLiveData<String>() {
    override fun getValue(): String = super.getValue() ?: ""
}
