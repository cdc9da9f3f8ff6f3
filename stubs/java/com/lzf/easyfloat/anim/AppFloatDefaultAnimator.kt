// Stand-in for EasyFloat 1.3 (princekin-f, not served): slides the float in from, and out to, its nearer side.
package com.lzf.easyfloat.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnAppFloatAnimator

class AppFloatDefaultAnimator : OnAppFloatAnimator {
    private fun outside(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager): Int {
        val rect = Rect()
        windowManager.defaultDisplay.getRectSize(rect)
        return if (params.x < rect.right - (params.x + view.width)) -view.width else rect.right
    }

    private fun slide(from: Int, to: Int, view: View, params: WindowManager.LayoutParams, windowManager: WindowManager) =
        ValueAnimator.ofInt(from, to).apply {
            duration = 300
            addUpdateListener {
                params.x = it.animatedValue as Int
                if (view.isAttachedToWindow) windowManager.updateViewLayout(view, params)
            }
        }

    override fun enterAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator =
        slide(outside(view, params, windowManager), params.x, view, params, windowManager)

    override fun exitAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator =
        slide(params.x, outside(view, params, windowManager), view, params, windowManager)
}
