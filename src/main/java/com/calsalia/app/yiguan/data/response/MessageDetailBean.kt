package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 消息中心单条消息（任务/风险/公告）。extCfg 为操作按钮配置（0 忽略，1 处理），extMap 为扩展信息（如"项目名称"）
 */
@Parcelize
data class MessageDetailBean(
    var id: Int = 0,
    var title: String? = null,
    var content: String? = null,
    var createTime: String? = null,
    var extCfg: List<ExtCfgBean>? = null,
    var extMap: Map<String, String>? = null
) : Parcelable
