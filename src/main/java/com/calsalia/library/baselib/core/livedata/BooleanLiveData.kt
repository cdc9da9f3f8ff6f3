/*
 * A MutableLiveData whose getValue() returns false instead of null before any value is set.
 */
package com.calsalia.library.baselib.core.livedata

import androidx.lifecycle.MutableLiveData

/**
 * 未赋值时返回false的Boolean LiveData
 */
class BooleanLiveData : MutableLiveData<Boolean>() {
    override fun getValue(): Boolean = super.getValue() ?: false
}
