// Stand-in for EasyFloat 1.3 (princekin-f, not served): screen helpers.
package com.lzf.easyfloat.utils

import android.content.Context

object DisplayUtils {
    fun dp2px(context: Context, value: Float): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    /** The screen height without the navigation bar. */
    fun rejectedNavHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
