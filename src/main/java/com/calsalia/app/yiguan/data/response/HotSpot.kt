package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 功能简述
 * 功   能：热点数据
 */
@Parcelize
data class HotSpot(
    /**
     * 应用类型
     */
    val appType: Int,
    val content: String?,
    /**
     * 描述
     */
    val description: String?,
    /**
     * 启用时间
     */
    val enabledTime: String?,
    val id: Int?,
    /**
     * 图片链接
     */
    val imageInfo: String?,
    val jumpUrl: String?,
    val label: String?,
    val title: String?,
    /**
     * 是否是站内跳转 true-站内 false-站外
     */
    val isInnerUrl: Boolean? = true
) : Parcelable
