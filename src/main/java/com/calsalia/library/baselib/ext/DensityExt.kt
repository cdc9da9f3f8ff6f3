/*
 * Converts dp to pixels using the application's display density.
 */
package com.calsalia.library.baselib.ext

import com.calsalia.library.baselib.core.appContext

/**
 * Adding 0.5 rounds the result: 10dp at density 2.75 gives 28px.
 */
fun dp2px(dpValue: Float): Int = (dpValue * appContext.resources.displayMetrics.density + 0.5f).toInt()

@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)

val Int.dp: Float get() = this * appContext.resources.displayMetrics.density
