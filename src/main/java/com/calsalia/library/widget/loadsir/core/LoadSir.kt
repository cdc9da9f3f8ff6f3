/*
 * Wraps a target view in a LoadLayout so state views can be shown over it. register takes the
 * target out of its parent, puts a LoadLayout holding it at the same index with the same layout
 * params, and returns a LoadService for it. getDefault gives one shared instance.
 */
package com.calsalia.library.widget.loadsir.core

import android.view.View
import android.view.ViewGroup
import com.calsalia.library.widget.loadsir.callback.Callback
import com.calsalia.library.widget.loadsir.callback.SuccessCallback

/**
 * 状态布局管理：register把目标View替换为包裹它的LoadLayout
 */
class LoadSir private constructor() {

    /**
     * 目标View有父布局时原位替换；没有父布局时由调用方使用 loadLayout 作为根布局
     */
    fun register(target: View, onReloadListener: Callback.OnReloadListener?): LoadService<Any> {
        val parent = target.parent as? ViewGroup
        // Read before removal, so the wrapper takes over the target's size rules.
        val layoutParams = target.layoutParams
        var index = 0
        if (parent != null) {
            index = parent.indexOfChild(target)
            parent.removeView(target)
        }
        val loadLayout = LoadLayout(target.context, onReloadListener)
        loadLayout.setSuccessCallback(SuccessCallback(target, target.context, onReloadListener))
        if (parent != null) {
            if (layoutParams != null) parent.addView(loadLayout, index, layoutParams) else parent.addView(loadLayout, index)
        } else if (layoutParams != null) {
            loadLayout.layoutParams = layoutParams
        }
        return LoadService(loadLayout)
    }

    companion object {
        private val DEFAULT = LoadSir()

        @JvmStatic
        fun getDefault(): LoadSir = DEFAULT
    }
}
