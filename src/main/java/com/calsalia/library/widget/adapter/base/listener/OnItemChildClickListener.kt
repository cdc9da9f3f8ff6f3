/*
 * Receives clicks on a registered child view, with the adapter, the view and the adapter position.
 */
package com.calsalia.library.widget.adapter.base.listener

import android.view.View
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter

fun interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
