/*
 * Parcelable course item holding an id and three mutable text fields, each with a default so it
 * can be built with no arguments.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeCourseItemBean(
    var id: Int = 0,
    var lable: String = "",
    var title: String = "",
    var content: String = ""
) : Parcelable
