// Stand-in for EasyFloat 1.3 (princekin-f, not served): the callback interfaces.
package com.lzf.easyfloat.interfaces

import android.animation.Animator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.SidePattern

interface OnInvokeView {
    fun invoke(view: View)
}

interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}

interface OnDisplayHeight {
    fun getDisplayRealHeight(context: Context): Int
}

interface OnFloatCallbacks {
    fun createdResult(isCreated: Boolean, msg: String?, view: View?)
    fun show(view: View)
    fun hide(view: View)
    fun dismiss()
    fun touchEvent(view: View, event: MotionEvent)
    fun drag(view: View, event: MotionEvent)
    fun dragEnd(view: View)
}

interface OnAppFloatAnimator {
    fun enterAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator? = null
    fun exitAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator? = null
}

class FloatCallbacks {
    inner class Builder {
        internal var createdResult: ((Boolean, String?, View?) -> Unit)? = null

        fun createResult(action: (Boolean, String?, View?) -> Unit) {
            createdResult = action
        }
    }
}
