/*
 * Holds app settings as a Parcelable data class: feature switches plus page addresses, so one
 * object can travel through Intents or Bundles.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AppConfigBean(
    var isShowMsgCenterBell: Boolean = false,//是否展示消息中心的铃铛动画
    var userCardUrl: String? = "",//用户的小卡片的地址
    var phoneBookUrl: String? = "",//通讯录的地址
    var closePage: String? = "https://static.portal.example/html/close.html",//关闭页面的url
    var noticeUrl: String? = "https://portal.example/fe-boss/message/list?",//消息中心地址
    var verifyUrl: String? = "https://portal.example/fe-workers/identity",//实名认证
    var myHelmetUrl: String? = "https://portal.example/fe-workers/device/safetyHat",//我的安全帽地址
    var attendanceCalenderUrl: String? = "https://portal.example/fe-admin/attendance",//考勤日历
    var showHelmet: Boolean = false,//是否展示我的安全帽
    var showAttendance: Boolean = false,//是否展示考勤日历
    var showLongCoin: Boolean = false,//是否展示龙币
    var refresh: String? = ""//刷新消息中心title
): Parcelable
