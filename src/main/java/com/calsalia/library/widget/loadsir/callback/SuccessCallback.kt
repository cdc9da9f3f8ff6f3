/*
 * Wraps the caller's existing content view, so obtainRootView returns it directly and the 0 layout
 * from onCreateView is never inflated.
 */
package com.calsalia.library.widget.loadsir.callback

import android.content.Context
import android.view.View

/**
 * 成功状态：显示被包裹的原内容
 */
class SuccessCallback(view: View, context: Context, onReloadListener: OnReloadListener?) : Callback() {
    init {
        setCallback(view, context, onReloadListener)
    }

    override fun onCreateView(): Int = 0
}
