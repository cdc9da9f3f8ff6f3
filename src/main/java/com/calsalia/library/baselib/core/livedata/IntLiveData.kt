/*
 * Returns 0 from getValue() while no value has been set.
 */
package com.calsalia.library.baselib.core.livedata

import androidx.lifecycle.MutableLiveData

/**
 * 未赋值时返回0的Int LiveData
 */
class IntLiveData : MutableLiveData<Int>() {
    override fun getValue(): Int = super.getValue() ?: 0
}
