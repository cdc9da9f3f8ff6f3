/*
 * Parcelable user record where every field has a default, with id starting at -1.
 */
package com.calsalia.app.yiguan.data.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR that this lint check looks for.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UserInfo(
    var mobile: String = "",
    var id: Int = -1,
    var realName: String = "",
    var userType: String = "",
    var verifiedFlag: Int = 0,
    var username: String = ""
) : Parcelable
