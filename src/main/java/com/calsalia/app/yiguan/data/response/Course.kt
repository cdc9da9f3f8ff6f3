/*
 * Holds one course as an immutable value; every field is nullable, so an absent key leaves null
 * rather than failing.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Course(
    val courseId: Int?,
    val courseName: String?,
    val coverPicInfo: String?,
    val createTime: String?,
    val enabledTime: String?,
    val filetype: String?,
    val publisherId:String?,
    val publisherName: String?,
    val categoryName: String?,
    val schoolDetailUrl: String?
) : Parcelable
