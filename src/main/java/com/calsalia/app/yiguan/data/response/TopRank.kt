/*
 * Parcelable record whose rank is a required Int while every other field may be null.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TopRank(
    val inc: String?,
    val name: String?,
    val pre: String?,
    val rank: Int,
    val rate: String?, //完成率
    val jumpUrl: String? //跳转H5地址
) : Parcelable
