/*
 * Parcelable holder of two counts with their URLs, all nullable and defaulting to zero or empty.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WorkbenchDTO(
    val messageNum: Int? = 0,
    val messageUrl: String? = "",
    val todoTaskNum: Int? = 0,
    val todoTaskUrl: String? = ""
) : Parcelable
