/*
 * Describes one hot-spot entry with its text, image info, app type and jump URL. Every field has a
 * default, so Kotlin also generates a no-argument constructor.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeHotItemBean(var id:Int = 0,var lable:String = "",var title:String = "",var description:String = "",var content:String = "",var enabledTime:String = "",var imageInfo:String = "",var appType:Int = 0,var jumpUrl:String = ""): Parcelable
