/*
 * Parcelable holder of three strings, each defaulting to empty, so an instance can be built
 * without arguments.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeWorkHoursItemBean(
    var title: String = "",
    var description: String = "",
    var content: String = ""
) : Parcelable
