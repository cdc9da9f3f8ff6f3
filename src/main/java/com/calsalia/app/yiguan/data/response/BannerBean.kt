/*
 * Describes one banner's text, image and jump target as a parcelable value.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only isInnerUrl, miniAppId and path have defaults, so every other field must be passed, even if
 * only as null.
 */
@Parcelize
data class BannerBean(
    val appType: Int?,
    val content: String?,
    val description: String?,
    val enabledTime: String?,
    val id: String?,
    val imageInfo: String?,
    val jumpUrl: String?,
    val title: String?,
    val isInnerUrl: Boolean? = true,
    var miniAppId: String? = "",
    var path: String? = ""
):Parcelable
