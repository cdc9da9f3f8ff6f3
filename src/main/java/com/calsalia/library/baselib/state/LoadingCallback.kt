/*
 * Loading state for the state layout: it supplies its layout resource and swallows taps.
 */
package com.calsalia.library.baselib.state

import com.calsalia.library.baselib.R
import com.calsalia.library.widget.loadsir.callback.Callback

/**
 * 加载中布局，加载中不响应点击
 */
class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.library_layout_loading

    /**
     * Returning true stops Callback from passing the tap on to the reload listener.
     */
    override fun onReloadEvent(context: android.content.Context?, view: android.view.View?): Boolean = true
}
