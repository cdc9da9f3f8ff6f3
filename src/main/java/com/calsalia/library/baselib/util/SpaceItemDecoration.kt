/*
 * Gives every RecyclerView item fixed side and bottom offsets in pixels, and gives only the first
 * item a top offset.
 */
package com.calsalia.library.baselib.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项间距：左右各leftRight，首项上方与每项下方topBottom（单位px）
 */
class SpaceItemDecoration(private val leftRight: Int, private val topBottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = leftRight
        outRect.right = leftRight
        outRect.bottom = topBottom
        // Only position 0 gets a top gap, so the gap between two items is one topBottom, not two.
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = topBottom
    }
}
