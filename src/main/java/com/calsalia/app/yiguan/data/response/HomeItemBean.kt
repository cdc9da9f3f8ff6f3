/*
 * Mutable Parcelable data holder whose fields all have defaults, so it can be built with no
 * arguments and filled in later.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from these constructor properties; pictureUrl and
 * appMenuList default to null, the other nullable strings to empty.
 */
@Parcelize
data class HomeItemBean(
    var desc: String = "",
    var enabled: Int = 0,
    var name: String = "",
    var pictureUrl: String? = null,
    var routeUrl: String? = "",
    var sequence: Int = 0,
    var type: String = "",
    var value: String = "",
    var verifiedNeeded: Int = 0,
    var coinSize: Int = 0,
    var resourceId: Int = 0,
    var path: String? = "",
    var url: String? = "",
    var appMenuList: List<MenuBean>? = null
) : Parcelable
