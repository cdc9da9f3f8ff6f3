package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 当前用户各类消息的未读数量：任务待办、风险预警、公告消息
 */
@Parcelize
data class NoticeBean(
    var taskCount: Int = 0,
    var riskCount: Int = 0,
    var noticeCount: Int = 0
) : Parcelable
