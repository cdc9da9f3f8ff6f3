/*
 * A RecyclerView meant to sit inside a vertically scrolling parent. It claims the gesture on press
 * and hands it back once a drag turns mostly vertical. On release it scrolls to the position that
 * a SnapHelper computes. Every event still goes through RecyclerView's own dispatch at the end.
 */
package com.calsalia.app.yiguan.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

/**
 * 嵌套在竖向列表中的横向分页列表：横向拖动时不让父列表拦截，停手后按 SnapHelper 对齐到整页
 */
class HorizontalRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Optional; while it is null, release does no snapping.
     */
    private var snapHelper: SnapHelper? = null
    private var downX = 0f
    private var downY = 0f

    fun setPagerSnapHelper(snapHelper: SnapHelper) {
        this.snapHelper = snapHelper
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            // 竖向为主的拖动交还给父列表
            MotionEvent.ACTION_MOVE -> if (abs(ev.y - downY) > abs(ev.x - downX)) {
                // Compares the distances from the press point. Moving 5px sideways and 20px down
                // releases the parent, but equal distances keep it blocked.
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val lm = layoutManager
                val target = lm?.let { snapHelper?.findSnapView(it) }
                // Only issues smoothScrollBy while no scroll is running, using the x and y offsets
                // from calculateDistanceToFinalSnap; during a fling or settle nothing is added.
                if (lm != null && target != null && scrollState == SCROLL_STATE_IDLE) {
                    snapHelper?.calculateDistanceToFinalSnap(lm, target)?.let { smoothScrollBy(it[0], it[1]) }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
