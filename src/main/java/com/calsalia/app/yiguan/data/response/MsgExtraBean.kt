package com.calsalia.app.yiguan.data.response

/**
 * 推送消息扩展字段：消息记录 id 与点击后打开的地址
 */
data class MsgExtraBean(
    var messageId: String? = null,
    var url: String? = null
)
