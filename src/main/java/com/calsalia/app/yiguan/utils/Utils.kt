/*
 * Top-level helpers that read the stored session (access and refresh tokens, user id, selected
 * role) from MMKV and build request beans from device data and the JPush registration id. They
 * also launch WeChat mini programs. None of the values are cached: every getter and property
 * decodes storage again or builds a new bean, so a saveToken call shows up on the next read.
 */
package com.calsalia.app.yiguan.utils

import android.content.Context
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.calsalia.app.maia.base.util.PhoneUtils
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.data.response.DeviceInfoBean
import com.calsalia.app.yiguan.data.response.PushMessageUpdateBean
import com.calsalia.app.yiguan.data.response.PushRegisterBean
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.library.baselib.core.appContext
import com.calsalia.library.baselib.ext.getAppVersion
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.getPhoneBrand
import com.calsalia.library.baselib.ext.getPhoneModel
import com.calsalia.library.baselib.ext.getPhoneVersion
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Appends the current access token as a query parameter, choosing "&" or "?" by whether the URL
 * already has a query. For example, "page?a=1" becomes "page?a=1&token=T" and "page" becomes
 * "page?token=T". A null or empty URL returns "".
 */
fun getTokenUrl(jumpUrl: String?): String {
    if (jumpUrl.isNullOrEmpty()) {
        return ""
    }

    if (jumpUrl.contains("?")) {
        return "$jumpUrl&token=${getAccessToken()}"
    }
    return "$jumpUrl?token=${getAccessToken()}"
}

/**
 * Returns a default label for an empty name. A name longer than two characters is cut to its last
 * two, so "ABCD" gives "CD". Names of one or two characters come back unchanged.
 */
fun getUserName(name: String?): String {
    if (StringUtils.isEmpty(name)) {
        return "友工"
    } else {
        return if (name!!.isNotEmpty() && name.length > 2) {
            name.substring(name.length - 2, name.length)
        } else {
            name
        }
    }

}

/**
 * Access Token
 */
fun getAccessToken() = getMmkv().decodeString("user_access_token") ?: ""

val accessToken: String @JvmName("accessTokenValue") get() = getAccessToken()

val rodeCode: String @JvmName("rodeCodeValue") get() = getRodeCode()

/**
 * Falls back to "VISITOR" when no role is stored or the stored role has no roleCode.
 */
fun getRodeCode(): String {
    val roleInfo = getRoleInfo()
    return roleInfo?.roleCode ?: "VISITOR"
}

val roleInfo: RoleItemBean? @JvmName("roleInfoValue") get() = getRoleInfo()

fun getRoleInfo(): RoleItemBean? {
    // Passing null as the default means the result is null when nothing is stored under this key.
    return getMmkv().decodeParcelable("select_role_info", RoleItemBean::class.java, null)
}

/**
 * Refresh Token
 */
val refreshToken get() = getMmkv().decodeString("user_refresh_token") ?: ""

/**
 * 保存刷新后的 token（为空的不覆盖）
 */
fun saveToken(accessToken: String?, refreshToken: String?) {
    // Empty or null values are skipped, so a refresh response missing one token keeps the
    // previously stored value.
    if (!TextUtils.isEmpty(accessToken)) getMmkv().encode("user_access_token", accessToken)
    if (!TextUtils.isEmpty(refreshToken)) getMmkv().encode("user_refresh_token", refreshToken)
}

/**
 * Built anew on each access. userId is 0 when no user id has been stored.
 */
val deviceInfo: DeviceInfoBean get() {
    val deviceInfoBean = DeviceInfoBean()
    deviceInfoBean.appVersion = getAppVersion(appContext)
    deviceInfoBean.brand = getPhoneBrand()
    deviceInfoBean.deviceId = PhoneUtils.getDeviceId(appContext)
    deviceInfoBean.model = getPhoneModel()
    deviceInfoBean.osVersion = getPhoneVersion()
    deviceInfoBean.platform = "android"
    deviceInfoBean.userId = getMmkv().decodeInt("user_id", 0)
    return deviceInfoBean
}

val updateMessageBean: PushMessageUpdateBean get() {
    val updateBean = PushMessageUpdateBean()
    updateBean.viewStatus = "2"
    // When the phone's device id is empty, the JPush registration id is used in its place.
    if (TextUtils.isEmpty(PhoneUtils.getDeviceId(appContext))) {
        updateBean.deviceId = JPushInterface.getRegistrationID(appContext)
    } else {
        updateBean.deviceId = PhoneUtils.getDeviceId(appContext)
    }
    updateBean.userId = getMmkv().decodeInt("user_id", 0)
    updateBean.registrationId = JPushInterface.getRegistrationID(appContext)
    return updateBean
}

/**
 * Uses the same device-id fallback as updateMessageBean, and adds app and device details for
 * registration.
 */
val pushRegisterBean: PushRegisterBean get() {
    val pushRegisterBean = PushRegisterBean()
    pushRegisterBean.appType = "2"
    pushRegisterBean.appVersion = getAppVersion(appContext)
    pushRegisterBean.brand = getPhoneBrand()
    if (TextUtils.isEmpty(PhoneUtils.getDeviceId(appContext))) {
        pushRegisterBean.deviceId = JPushInterface.getRegistrationID(appContext)
    } else {
        pushRegisterBean.deviceId = PhoneUtils.getDeviceId(appContext)
    }
    pushRegisterBean.model = getPhoneModel()
    pushRegisterBean.osVersion = getPhoneVersion()
    pushRegisterBean.platform = "android"
    pushRegisterBean.userId = getMmkv().decodeInt("user_id", 0)
    pushRegisterBean.registrationId = JPushInterface.getRegistrationID(appContext)
    return pushRegisterBean
}


/**
 * 打开小程序
 */
fun startWechatApp(context: Context, url: String?, path: String?) {
    var miniUserId = url
    // An empty id falls back to Constants.WECHAT_ID.
    if (StringUtils.isEmpty(url)) {
        miniUserId = Constants.WECHAT_ID
    }

    val msgApi: IWXAPI = WXAPIFactory.createWXAPI(context, Constants.WECHAT_APP_ID)
    // Without WeChat installed, it shows a toast and returns without sending any request.
    if (!msgApi.isWXAppInstalled) {
        ToastUtils.show(context, "请安装登录微信后使用")
        return
    }

    val req = WXLaunchMiniProgram.Req()
    req.userName = miniUserId   //拉起的小程序的username
    //拉起小程序页面的可带参路径，不填默认拉起小程序首页
    req.path = if (TextUtils.isEmpty(path)) "" else path
    //拉起小程序的类型0-正式版，1-测试版，2-体验版，包含path字段时此值有效
    req.miniprogramType = 0
    msgApi.sendReq(req)
}
