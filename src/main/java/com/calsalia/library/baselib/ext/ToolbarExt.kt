/*
 * Sets a CustomToolBar's centre title and navigation icon, with the AppCompat back arrow as the
 * default icon.
 */
package com.calsalia.library.baselib.ext

import androidx.annotation.DrawableRes
import com.calsalia.library.baselib.widget.CustomToolBar

/**
 * 设置标题和返回按钮
 */
fun CustomToolBar.initBack(
    titleStr: String = "标题",
    @DrawableRes backImg: Int = androidx.appcompat.R.drawable.abc_ic_ab_back_material,
    onBack: (toolbar: CustomToolBar) -> Unit
): CustomToolBar {
    setCenterTitle(titleStr)
    baseToolBar.setNavigationIcon(backImg)
    // The click passes the toolbar itself to onBack.
    baseToolBar.setNavigationOnClickListener { onBack.invoke(this) }
    return this
}
