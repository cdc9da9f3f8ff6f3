/*
 * Turns RecyclerView scroll events into page-change callbacks by asking the SnapHelper which item
 * view is snapped and taking the layout manager's position for it. A new page is reported once
 * scrolling settles, and raw scroll and state events are passed unchanged to the optional
 * listener.
 */
package com.calsalia.app.yiguan.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

class HorizontalRecyclerViewPageChangeListener(private val snapHelper: SnapHelper,
                                               private val onPageChangeListener: OnPageChangeListener?) : RecyclerView.OnScrollListener() {

    /**
     * Last position sent to onPageSelected; starting at -1 means the first idle state always
     * reports, even for position 0.
     */
    private var oldPosition = -1

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManager = recyclerView.layoutManager
        val snapView: View? = snapHelper.findSnapView(layoutManager)
        // If no snapped view is found, position 0 is used instead.
        var position = if (snapView != null) {
            layoutManager!!.getPosition(snapView)
        } else {
            0
        }
        onPageChangeListener?.apply {
            onScrollStateChanged(recyclerView, newState)
            // A page is reported only when scrolling has stopped and differs from the last one, so
            // repeated idle events on one page fire once; with a null listener oldPosition is
            // never updated.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && oldPosition != position) {
                oldPosition = position
                onPageSelected(position)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        onPageChangeListener?.apply {
            onScrolled(recyclerView, dx, dy)
        }
    }

    interface OnPageChangeListener {
        fun onPageSelected(currentPosition: Int)
        fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int)
        fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)
    }
}
