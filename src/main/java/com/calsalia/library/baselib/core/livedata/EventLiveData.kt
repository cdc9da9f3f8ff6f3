/*
 * A MutableLiveData that counts setValue calls and wraps each observer so that it only hears
 * values set after it subscribed.
 */
package com.calsalia.library.baselib.core.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 事件LiveData：只把注册之后发送的值分发给观察者，不会把旧事件倒灌给新观察者
 */
class EventLiveData<T> : MutableLiveData<T>() {

    private var version = 0

    /**
     * Only observeForever registrations are recorded here, which lets removeObserver find the
     * wrapper.
     */
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = wrap(observer)
        wrappers[observer] = wrapper
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        val registered: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(registered)
    }

    private fun wrap(observer: Observer<in T>): Observer<T> {
        val startVersion = version
        // For example, subscribing at version 3 skips the replayed current value; the next
        // setValue raises version to 4 and that value is delivered.
        return Observer { if (version > startVersion) observer.onChanged(it) }
    }
}
