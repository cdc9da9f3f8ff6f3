/*
 * A LoadSir state that shows library_layout_empty; BaseVmFragment switches to it through
 * showEmptyUi.
 */
package com.calsalia.library.baselib.state

import com.calsalia.library.baselib.R
import com.calsalia.library.widget.loadsir.callback.Callback

/**
 * 空数据布局，提示文字的id为 tv_message
 */
class EmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.library_layout_empty
}
