// Stand-in for EasyFloat 1.3 (princekin-f, not served): app floats are views added to the window
// manager as overlay windows; they can be dragged, rest on a side, hide in filtered activities and
// (ShowPattern.FOREGROUND) while the app is in the background. A CURRENT_ACTIVITY float is a view in
// that activity's own window (no overlay permission), gone with it.
package com.lzf.easyfloat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnAppFloatAnimator
import com.lzf.easyfloat.interfaces.OnDisplayHeight
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzf.easyfloat.utils.DisplayUtils

class EasyFloat {
    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = LinkedHashMap<String, FloatWindow>()
        private val filterSet = HashSet<String>()
        private var started = 0
        private var inited = false

        /**
         * isDebug is ignored in this stub, while in EasyFloat it turns the library's logging on.
         */
        @JvmStatic
        fun init(application: Application, isDebug: Boolean) {
            if (inited) return
            inited = true
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(a: Activity) { started++ }
                // Only FOREGROUND floats are hidden when the last started activity stops. A
                // BACKGROUND float is therefore also shown on resume here, whereas EasyFloat shows
                // such floats only while the app is in the background.
                override fun onActivityResumed(a: Activity) {
                    val filtered = filterSet.contains(a.javaClass.name)
                    floats.values.forEach { it.setShown(!filtered && it.needShow) }
                }
                override fun onActivityStopped(a: Activity) {
                    if (--started <= 0) floats.values.filter { it.b.showPattern == ShowPattern.FOREGROUND }.forEach { it.setShown(false) }
                }
                override fun onActivityCreated(a: Activity, b: Bundle?) {}
                override fun onActivityPaused(a: Activity) {}
                override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
                override fun onActivityDestroyed(a: Activity) {}
            })
        }

        @JvmStatic
        fun with(activity: Context) = Builder(activity)

        @JvmStatic
        fun filterActivities(vararg clazz: Class<*>) {
            clazz.mapTo(filterSet) { it.name }
        }

        @JvmStatic
        @JvmOverloads
        fun showAppFloat(tag: String? = null) {
            floats[tag ?: DEFAULT_TAG]?.run { needShow = true; setShown(true) }
        }

        @JvmStatic
        @JvmOverloads
        fun hideAppFloat(tag: String? = null) {
            floats[tag ?: DEFAULT_TAG]?.run { needShow = false; setShown(false) }
        }

        @JvmStatic
        @JvmOverloads
        fun dismissAppFloat(tag: String? = null) {
            floats.remove(tag ?: DEFAULT_TAG)?.dismiss()
        }

        @JvmStatic
        @JvmOverloads
        fun getAppFloatView(tag: String? = null): View? = floats[tag ?: DEFAULT_TAG]?.root
    }

    class Builder(private val context: Context) {
        internal var tag: String = DEFAULT_TAG
        internal var showPattern = ShowPattern.FOREGROUND
        internal var sidePattern = SidePattern.RESULT_HORIZONTAL
        internal var x = 0
        internal var y = 0
        internal var animator: OnAppFloatAnimator? = null
        internal var layoutId = 0
        internal var invokeView: OnInvokeView? = null
        internal var dragEnable = true
        internal var hasEditText = false
        internal var matchWidth = false
        internal var matchHeight = false
        internal var displayHeight: OnDisplayHeight = object : OnDisplayHeight {
            override fun getDisplayRealHeight(context: Context) = DisplayUtils.rejectedNavHeight(context)
        }
        internal var callbacks: OnFloatCallbacks? = null
        internal var floatCallbacks: FloatCallbacks.Builder? = null

        fun setTag(floatTag: String?) = apply { tag = floatTag ?: DEFAULT_TAG }
        fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }
        fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }
        fun setLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }
        fun setAppFloatAnimator(floatAnimator: OnAppFloatAnimator?) = apply { animator = floatAnimator }
        fun setLayout(layoutId: Int, invokeView: OnInvokeView?) = apply { this.layoutId = layoutId; this.invokeView = invokeView }
        fun setDragEnable(enable: Boolean) = apply { dragEnable = enable }
        fun hasEditText(has: Boolean) = apply { hasEditText = has }
        fun setMatchParent(widthMatch: Boolean, heightMatch: Boolean) = apply { matchWidth = widthMatch; matchHeight = heightMatch }
        fun setDisplayHeight(height: OnDisplayHeight) = apply { displayHeight = height }
        fun registerCallbacks(callbacks: OnFloatCallbacks) = apply { this.callbacks = callbacks }
        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { floatCallbacks = FloatCallbacks().Builder().apply(builder) }

        fun show() {
            // An activity float here is not kept in floats, checks no tag, cannot be dragged and
            // cannot be dismissed through this class, and only the registerCallback created
            // callback hears of it. EasyFloat tracks activity floats by tag and lets them be
            // dragged.
            if (showPattern == ShowPattern.CURRENT_ACTIVITY && context is Activity) {
                val root = FrameLayout(context)
                LayoutInflater.from(context).inflate(layoutId, root, true)
                invokeView?.invoke(root)
                (context.window.decorView as ViewGroup).addView(root, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { leftMargin = x; topMargin = y })
                floatCallbacks?.createdResult?.invoke(true, null, root)
                return
            }
            when {
                floats.containsKey(tag) -> callbacks?.createdResult(false, "Tag exception. You need to set different EasyFloat tag.", null)
                PermissionUtils.checkPermission(context) -> create()
                context is Activity -> PermissionUtils.requestPermission(context, object : com.lzf.easyfloat.interfaces.OnPermissionResult {
                    override fun permissionResult(isOpen: Boolean) {
                        if (isOpen) create() else callbacks?.createdResult(false, "No permission exception. You need to turn on overlay permissions.", null)
                    }
                })
                else -> callbacks?.createdResult(false, "No permission exception. You need to turn on overlay permissions.", null)
            }
        }

        private fun create() {
            val window = FloatWindow(context.applicationContext, this)
            try {
                window.add()
                floats[tag] = window
                callbacks?.createdResult(true, null, window.root)
                // From the registerCallback builder only the success of createdResult is delivered
                // here; its show, hide, dismiss, touch, drag and failure callbacks never fire.
                // EasyFloat passes each event to both callback styles.
                floatCallbacks?.createdResult?.invoke(true, null, window.root)
                callbacks?.show(window.root)
            } catch (e: Exception) {
                callbacks?.createdResult(false, e.message, null)
            }
        }
    }

    private class FloatWindow(val context: Context, val b: Builder) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams().apply {
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            format = PixelFormat.RGBA_8888
            gravity = Gravity.START or Gravity.TOP
            // With hasEditText the whole overlay window stays focusable for as long as it exists.
            // EasyFloat keeps it not focusable and switches focus on only when an EditText in the
            // float is touched.
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    (if (b.hasEditText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            width = if (b.matchWidth) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            height = if (b.matchHeight) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            x = b.x
            y = b.y
        }
        val root = TouchFrame()
        var needShow = true

        fun add() {
            LayoutInflater.from(context).inflate(b.layoutId, root, true)
            b.invokeView?.invoke(root)
            wm.addView(root, params)
            b.animator?.enterAnim(root, params, wm, b.sidePattern)?.start()
        }

        fun setShown(shown: Boolean) {
            val visibility = if (shown) View.VISIBLE else View.GONE
            if (root.visibility == visibility) return
            root.visibility = visibility
            if (shown) b.callbacks?.show(root) else b.callbacks?.hide(root)
        }

        fun dismiss() {
            val exit = b.animator?.exitAnim(root, params, wm, b.sidePattern)
            val remove = {
                if (root.isAttachedToWindow) wm.removeView(root)
                b.callbacks?.dismiss()
            }
            if (exit == null) remove() else {
                exit.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) { remove() }
                })
                exit.start()
            }
        }

        inner class TouchFrame : FrameLayout(context) {
            private val slop = ViewConfiguration.get(context).scaledTouchSlop
            private var downX = 0f
            private var downY = 0f
            private var startX = 0
            private var startY = 0
            private var dragging = false

            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                b.callbacks?.touchEvent(this, ev)
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = ev.rawX; downY = ev.rawY; startX = params.x; startY = params.y; dragging = false
                    }
                    MotionEvent.ACTION_MOVE -> if (b.dragEnable) {
                        val dx = ev.rawX - downX
                        val dy = ev.rawY - downY
                        if (!dragging && dx * dx + dy * dy > slop * slop) {
                            dragging = true
                            super.dispatchTouchEvent(MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL })
                        }
                        if (dragging) {
                            val maxY = b.displayHeight.getDisplayRealHeight(context) - height
                            params.x = startX + dx.toInt()
                            params.y = (startY + dy.toInt()).coerceIn(0, maxOf(0, maxY))
                            wm.updateViewLayout(this, params)
                            b.callbacks?.drag(this, ev)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                        dragging = false
                        toSide()
                        return true
                    }
                }
                return if (dragging) true else super.dispatchTouchEvent(ev) || true
            }

            private fun toSide() {
                val screenWidth = resources.displayMetrics.widthPixels
                // Dragged floats always settle on the nearer left or right edge, and sidePattern
                // is only handed to the animator. In EasyFloat, sidePattern decides which sides a
                // float rests on.
                val end = if (params.x + width / 2 < screenWidth / 2) 0 else screenWidth - width
                ValueAnimator.ofInt(params.x, end).apply {
                    duration = 200
                    addUpdateListener {
                        params.x = it.animatedValue as Int
                        if (isAttachedToWindow) wm.updateViewLayout(this@TouchFrame, params)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) { b.callbacks?.dragEnd(this@TouchFrame) }
                    })
                    start()
                }
            }
        }
    }
}
