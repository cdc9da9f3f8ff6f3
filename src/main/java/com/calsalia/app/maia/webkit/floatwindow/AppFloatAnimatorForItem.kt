/*
 * Provides enter and exit animators for an app-level floating window that slide it horizontally
 * between its current x and a point just past the nearer screen edge. Each animator writes every
 * animated value into params.x and pushes it with updateViewLayout. With duration 0 the window
 * jumps straight to the end value.
 */
package com.calsalia.app.maia.webkit.floatwindow

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager

import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnAppFloatAnimator

class AppFloatAnimatorForItem : OnAppFloatAnimator {


    private fun initValue(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager): Int {
        val matrix = Rect()
        windowManager.defaultDisplay.getRectSize(matrix)
        // Compares the left gap (params.x) with the right gap (screen width minus x plus
        // view.right). For example, width 1080, x 100 and view.right 200 give a right gap of 780,
        // so 100 < 780 and the result is -200, off the left edge. Otherwise the result is the
        // screen width, off the right edge.
        return if (params.x < matrix.right - (params.x + view.right)) {
            -view.right
        } else {
            matrix.right
        }
    }

    override fun enterAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator? {
        return ValueAnimator.ofInt(initValue(view, params, windowManager), params.x).apply {
            duration = 0
            addUpdateListener {
                params.x = it.animatedValue as Int
                windowManager.updateViewLayout(view, params)
            }
        }
    }

    override fun exitAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator? {
        return ValueAnimator.ofInt(params.x, initValue(view, params, windowManager)).apply {
            duration = 0
            addUpdateListener {
                params.x = it.animatedValue as Int
                windowManager.updateViewLayout(view, params)
            }
        }
    }
}
