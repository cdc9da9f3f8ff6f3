/*
 * Mutable Parcelable that pairs a device, a user and a message id with a view status.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only viewStatus defaults to null rather than an empty string.
 */
@Parcelize
data class PushMessageUpdateBean(
    var deviceId: String? = "",// 设备唯一标识id
    var messagePushId: Int? = 0, // 消息id
    var registrationId: String? = "",// registrationId
    var viewStatus:String? = null,
    var userId: Int=0// 用户id
):Parcelable
