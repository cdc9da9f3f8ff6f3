/*
 * Describes one role within a tenant plus a mutable selected flag; every field has a default, so
 * no-argument construction works.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoleItemBean(
    var roleCode: String? = "",
    var roleId: Int = 0,
    var roleName: String? = "",
    var tenantId: Int = 0,
    var tenantName: String? = "",
    var selected: Boolean = false
) : Parcelable
