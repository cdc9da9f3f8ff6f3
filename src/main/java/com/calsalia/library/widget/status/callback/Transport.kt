/*
 * Callback that edits a state view in place, given the context and that view.
 */
package com.calsalia.library.widget.status.callback

import android.content.Context
import android.view.View

/**
 * 修改某个状态布局的内容（如空布局的提示文字）
 */
fun interface Transport {
    fun order(context: Context?, view: View)
}
