/*
 * Carries one publicity item, with location and sort fields, as a Parcelable value whose
 * properties are all nullable.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults apply only when arguments are omitted: miniAppId and path become empty strings, and
 * isInnerUrl becomes true.
 */
@Parcelize
data class ZhipaiPublicity(
    val appType: Int?,
    val content: String?,
    val description: String?,//描述
    val enabledTime: String?,
    val id: Int?,
    val imageInfo: String?,
    val jumpUrl: String?,
    val label: String?,
    val location: Int?,
    val sort: Int?,
    val title: String?,
    var miniAppId: String? = "",
    var path: String? = "",
    val isInnerUrl: Boolean? = true
) : Parcelable
