/*
 * Parcelable pair of a project and its attendance ratio as text, both empty by default.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeAttendanceRateItemBean(
    var project: String = "",
    var AttendanceRatio: String = ""
) : Parcelable
