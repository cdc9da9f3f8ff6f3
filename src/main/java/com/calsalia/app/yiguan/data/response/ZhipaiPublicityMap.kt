package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 公示
 */
@Parcelize
data class ZhipaiPublicityMap(
    val appType: Int? = 0,
    val content: String? = "",
    val description: String? = "",
    val enabledTime: String? = "",
    val id: Int? = 0,
    val imageInfo: String? = "",
    val jumpUrl: String? = "",
    val label: String? = "",
    val location: Int? = 0,
    val miniAppId: String? = "",
    val path: String? = "",
    val sort: Int? = 0,
    val title: String? = "",
    val isInnerUrl: Boolean? = true
) : Parcelable
