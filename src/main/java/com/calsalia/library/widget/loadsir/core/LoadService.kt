/*
 * Handle returned by LoadSir.register that forwards state changes to its LoadLayout; none of these
 * methods uses the type parameter.
 */
package com.calsalia.library.widget.loadsir.core

import com.calsalia.library.widget.loadsir.callback.Callback
import com.calsalia.library.widget.status.callback.Transport

/**
 * 注册后得到的状态布局控制器
 */
class LoadService<T> internal constructor(val loadLayout: LoadLayout) {

    fun showSuccess() = loadLayout.showCallback(com.calsalia.library.widget.loadsir.callback.SuccessCallback::class.java)

    fun showCallback(clazz: Class<out Callback>) = loadLayout.showCallback(clazz)

    fun getCurrentCallback(): Class<out Callback> = loadLayout.currentCallback

    /**
     * 修改某个状态的布局内容
     */
    fun setCallBack(clazz: Class<out Callback>, transport: Transport): LoadService<T> {
        // Edits the state's cached view even while it is not shown, then returns this for
        // chaining.
        loadLayout.setCallBack(clazz, transport)
        return this
    }
}
