/*
 * A MaterialSpinner whose text and arrow colour are set together, with 0 restoring the colour it
 * had when it was created.
 */
package com.calsalia.common.view.spinner

import android.content.Context
import android.util.AttributeSet
import com.jaredrummler.materialspinner.MaterialSpinner

/**
 * 下拉选择框，可同时设置文字和箭头颜色
 */
class MySpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialSpinner(context, attrs) {

    /**
     * Captured once during construction, before any call to setTextAndArrowColor can change it.
     */
    private val defaultTextColor = currentTextColor

    /**
     * color为0时恢复默认颜色
     */
    fun setTextAndArrowColor(color: Int) {
        val value = if (color == 0) defaultTextColor else color
        setTextColor(value)
        setArrowColor(value)
    }
}
