/*
 * Parcelable holder of two strings and an Int drawableId, all defaulted so no-argument
 * construction works.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeTimeSpaceBean(
    var title: String = "",
    var des: String = "",
    var drawableId: Int = 0
) : Parcelable
