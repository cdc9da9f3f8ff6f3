/*
 * FrameLayout that holds the original content and shows at most one other state view over it.
 * Callback instances are made by reflection on first use and cached per class, so each state's
 * view is inflated once and then reused. setSuccessCallback must run before showCallback, because
 * successView is lateinit.
 */
package com.calsalia.library.widget.loadsir.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calsalia.library.widget.loadsir.callback.Callback
import com.calsalia.library.widget.loadsir.callback.SuccessCallback
import com.calsalia.library.widget.status.callback.Transport

/**
 * 包裹原内容的布局，按状态在内容之上显示对应的状态布局
 */
class LoadLayout(context: Context, private val onReloadListener: Callback.OnReloadListener?) : FrameLayout(context) {
    private val callbacks = HashMap<Class<out Callback>, Callback>()
    private lateinit var successView: View
    private var currentView: View? = null

    var currentCallback: Class<out Callback> = SuccessCallback::class.java
        private set

    internal fun setSuccessCallback(callback: SuccessCallback) {
        callbacks[SuccessCallback::class.java] = callback
        successView = callback.obtainRootView()
        addView(successView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun obtain(clazz: Class<out Callback>): Callback = callbacks.getOrPut(clazz) {
        // Needs a no-argument constructor; the root view passed here is null, so the state's
        // layout gets inflated.
        clazz.getDeclaredConstructor().newInstance().setCallback(null, context, onReloadListener)
    }

    fun showCallback(clazz: Class<out Callback>) {
        // Showing the current state again does nothing, except for success, whose currentView is
        // null, so it is applied again.
        if (clazz == currentCallback && currentView != null) return
        currentView?.let { removeView(it) }
        currentView = null
        currentCallback = clazz
        if (clazz == SuccessCallback::class.java) {
            successView.visibility = View.VISIBLE
        } else {
            val view = obtain(clazz).obtainRootView()
            (view.parent as? ViewGroup)?.removeView(view)
            // INVISIBLE rather than GONE keeps the content measured and laid out underneath the
            // state view.
            successView.visibility = View.INVISIBLE
            addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            currentView = view
        }
    }

    fun setCallBack(clazz: Class<out Callback>, transport: Transport) {
        transport.order(context, obtain(clazz).obtainRootView())
    }
}
