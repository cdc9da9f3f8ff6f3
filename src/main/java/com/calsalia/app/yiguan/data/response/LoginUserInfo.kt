/*
 * Parcelable record of a logged-in user's tokens, identity, role and tenant, passable between
 * Android components through Intent or Bundle extras.
 */
package com.calsalia.app.yiguan.data.response

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Only the two tokens and the selected role and tenant ids are var, so they alone can be changed
 * on an existing instance.
 */
@Parcelize
data class LoginUserInfo(
    var accessToken: String? = "",
    val firstLogin: Boolean = false,
    val mobile: String? = "",
    var refreshToken: String? = "",
    var selectedRoleId: Int = 0,
    var selectedTenantId: Int = 0,
    val userId: Int = 0,
    val username: String? = "",
    val realName: String? = "",
    val roleCode: String? = "",
    val roleId: Int = 0,
    val roleName: String? = "",
    val tenantId: Int = 0,
    val tenantName: String? = ""

):Parcelable
