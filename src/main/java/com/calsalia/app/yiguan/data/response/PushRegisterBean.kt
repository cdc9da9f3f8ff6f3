/*
 * Mutable Parcelable that describes the device, app build, user and push platform for
 * registration.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so an empty instance can be created and then filled in through its
 * vars.
 */
@Parcelize
data class PushRegisterBean(
    var appType: String? = "",// 应用类型
    var appVersion: String? = "",// 应用版本
    var deviceId: String? = "",// 设备唯一标识id
    var brand: String? = "",// 设备品牌
    var loginStatus: String? = "",// 登录状态
    var model: String? = "",// 设备型号
    var osVersion: String? = "",// 操作系统版本
    var platform: String? = "",// 推送方平台
    var registrationId: String? = "",// registrationId
    var userId: Int=0// 用户id
) : Parcelable
