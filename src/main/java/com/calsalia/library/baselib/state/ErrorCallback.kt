/*
 * A LoadSir state that shows library_layout_error, chosen through showErrorUi and loadListError.
 */
package com.calsalia.library.baselib.state

import com.calsalia.library.baselib.R
import com.calsalia.library.widget.loadsir.callback.Callback

/**
 * 加载失败布局，点击重新加载
 */
class ErrorCallback : Callback() {
    override fun onCreateView(): Int = R.layout.library_layout_error
}
