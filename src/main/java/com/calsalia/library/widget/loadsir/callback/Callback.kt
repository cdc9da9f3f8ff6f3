/*
 * Base for one view of the state layout. setCallback stores the view, context and reload listener,
 * and obtainRootView returns that view or inflates onCreateView's layout once and caches it. A tap
 * on an inflated view goes first to onReloadEvent and reaches the reload listener only when that
 * returns false.
 */
package com.calsalia.library.widget.loadsir.callback

import android.content.Context
import android.view.View

/**
 * 状态布局的一种状态（加载中、空、错误等），布局在首次使用时创建
 */
abstract class Callback {
    private var rootView: View? = null
    protected var context: Context? = null
    private var onReloadListener: OnReloadListener? = null

    fun setCallback(view: View?, context: Context, onReloadListener: OnReloadListener?): Callback {
        this.rootView = view
        this.context = context
        this.onReloadListener = onReloadListener
        return this
    }

    /**
     * 状态布局的根View，点击时先交给onReloadEvent，未处理则回调重新加载
     */
    fun obtainRootView(): View {
        rootView?.let { return it }
        // Needs the context from setCallback, so setCallback must run first.
        val view = View.inflate(context, onCreateView(), null)
        view.setOnClickListener { v ->
            if (!onReloadEvent(context, view)) onReloadListener?.onReload(v)
        }
        rootView = view
        onViewCreate(context, view)
        return view
    }

    protected abstract fun onCreateView(): Int

    protected open fun onViewCreate(context: Context?, view: View) {}

    /**
     * 返回true表示自行处理了点击，不触发重新加载
     */
    protected open fun onReloadEvent(context: Context?, view: View?): Boolean = false

    interface OnReloadListener {
        fun onReload(v: View?)
    }
}
