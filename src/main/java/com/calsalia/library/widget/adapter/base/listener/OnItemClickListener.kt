/*
 * Receives clicks on a whole item view, with its adapter and adapter position.
 */
package com.calsalia.library.widget.adapter.base.listener

import android.view.View
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter

fun interface OnItemClickListener {
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
