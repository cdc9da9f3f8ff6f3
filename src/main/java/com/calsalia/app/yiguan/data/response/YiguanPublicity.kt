/*
 * Carries one publicity item as a Parcelable value whose properties are all nullable.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes and reads the constructor properties; an omitted isInnerUrl becomes true, and
 * an omitted miniAppId or path becomes an empty string.
 */
@Parcelize
data class YiguanPublicity(
    val appType: Int?,
    val content: String?,
    val description: String?,
    val enabledTime: String?,
    val id: Int?,
    val imageInfo: String?,//图片
    val jumpUrl: String?,
    val label: String?,
    val title: String?,
    val isInnerUrl: Boolean? = true,
    var miniAppId: String? = "",
    var path: String? = ""
): Parcelable
