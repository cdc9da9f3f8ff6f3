/*
 * Parcelable holder for one menu entry from a server response; @Parcelize generates the parcel
 * code, so an instance can travel in an Intent or Bundle.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MenuBean(
    var id: Int,
    var createBy: String,
    var updateBy: String,
    var createTime: String,
    var updateTime: String,
    var name: String,
    var value: String,
    var desc: String,
    var type: String,
    var routeUrl: String,
    var pictureUrl: String,
    var enabled: Int,
    var sequence: Int

) : Parcelable
