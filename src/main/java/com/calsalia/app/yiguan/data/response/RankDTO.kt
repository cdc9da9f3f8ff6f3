/*
 * Holds attendance-rate and work-time ranking lists, each paired with a URL string, and can be
 * written to a Parcel.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RankDTO(
    val attendanceRate: List<TopRank>? = arrayListOf(),
    val attendanceRateUrl: String? = "",
    val workTime: List<TopRank>? = arrayListOf(),
    val workTimeUrl: String? = ""
):Parcelable
