/*
 * Collects app-wide constants: the WeChat ids used by startWechatApp, the H5 page addresses and a
 * server code value.
 */
package com.calsalia.app.yiguan.utils

object Constants {

    /**
     * The app id passed to WXAPIFactory.createWXAPI in startWechatApp.
     */
    const val WECHAT_APP_ID: String = "WECHAT_APP_ID_PLACEHOLDER"
    /**
     * Used as the mini-program username when startWechatApp receives an empty id.
     */
    const val WECHAT_ID: String = "WECHAT_MINI_PROGRAM_ID_PLACEHOLDER"
    const val BAIDU_APP_SCHEMA: String = "baiduboxlite"
    const val MINI_APP: String = "miniapp"
    /**
     * Ends in "?", so callers can append query parameters directly.
     */
    const val NOTICE_URL = "https://portal.example/fe-boss/message/list?"
    const val VERIFY_URL = "https://portal.example/fe-workers/identity"
    const val H5_WORK_DAY_URL = "https://portal.example/fe-admin/attendance"
    const val H5_SAFETY_HELMET_URL = "https://portal.example/fe-workers/device/safetyHat"
    const val TEAM_MANAGER_URL = "https://portal.example/fe-admin/roles/manage/"
    const val CREATE_PROJECT_URL = "https://portal.example/fe-admin/roles/BM3/createBid?"
    const val IS_FROM_MINE = "isFromMine"

    const val CANCEL_ACCOUNT:String = "https://static.example/html/close.html"

    //刷新token code
    const val REFRESH_TOKEN_CODE = "100"
}
