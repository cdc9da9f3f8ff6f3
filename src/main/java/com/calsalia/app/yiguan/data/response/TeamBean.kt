/*
 * Holds a nullable invite flag, role code and role name, each with a default value.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TeamBean(
        var inviteFlag: Int? = 0,
        var roleCode: String? = "",
        var roleName: String? = ""
) : Parcelable
