package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 *  description :发现更多实体接口
 */

@Parcelize
data class FindMoreDTO(
    val courseList: List<Course>? = arrayListOf(),
    val courseUrl: String? = "",
    val hotSpotList: List<HotSpot>? = arrayListOf(),
    val hotSpotUrl: String? = ""
) : Parcelable
