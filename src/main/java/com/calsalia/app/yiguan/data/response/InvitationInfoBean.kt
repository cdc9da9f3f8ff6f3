/*
 * Holds one invitation's details in a data class with read-only fields, which @Parcelize makes
 * Parcelable so it can be put into an Intent or Bundle.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field except acceptStatus has a default of an empty string or 0, so a caller can leave
 * those fields out and still get non-null values; acceptStatus must always be passed.
 */
@Parcelize
data class InvitationInfoBean(
    /**
     * 是否已经加入
     */
    val acceptStatus: Boolean,

    /**
     * 应用名称
     */
    val appName: String = "",

    val id: Int = 0,

    /**
     * 邀请人姓名
     */
    val invitationSenderName: String = "",
    /**
     * 邀请类型
     */
    val invitationType: String = "",

    /**
     * 邀请描述
     */
    val inviteDesc: String = "",

    val mobile: String = "",

    /**
     * 昵称
     */
    val nickName: String = "",

    val processScheduleId: Int = 0,

    val projectName: String = "",

    /**
     * 角色编号
     */
    val roleCode: String = "",

    val roleId: Int = 0,

    /**
     * 角色名称
     */
    val roleName: String = "",

    val tenantId: Int = 0,
    val tenantName: String = "",
    val userId: Int = 0
) : Parcelable
