package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 检察种类
 */
@Parcelize
data class TypeBean(
    var code: String? = "",
    var id: Int = 0,
    var name: String? = "",
    var parentId: Int = 0,
    var parentName: String? = "",
    var sort: Int = 0
) : Parcelable
