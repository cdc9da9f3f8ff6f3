/*
 * Parcelable holder for a URL, an H5 title flag and a title, passable through Intent or Bundle
 * extras.
 */
package com.calsalia.app.yiguan.data.response

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class JumpInfoBean(
    val url: String?,  //url
    val isH5Title: Boolean? = false,  //h5是否自带标题
    val title: String? = ""  //传递title
): Parcelable
