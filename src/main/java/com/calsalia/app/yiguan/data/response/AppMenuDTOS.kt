/*
 * Describes one app menu entry as a Parcelable data class.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every property is nullable with a default, so unset fields read as empty strings or 0.
 */
@Parcelize
data class AppMenuDTOS(
    val desc: String? = "",
    val enabled: Int? = 0,
    var name: String? = "",
    val path: String? = "",
    var pictureUrl: String? = "",
    var routeUrl: String? = "",
    val sequence: Int? = 0,
    val type: String? = "",
    val url: String? = "",
    val value: String? = "",
    val verifiedNeeded: Int? = 0,
) : Parcelable
