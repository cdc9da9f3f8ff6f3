/*
 * Pairs a jump address with a list of hot-spot items, and @Parcelize generates the Parcelable code
 * for it.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeHotBean(var jumpAddr:String = "",var hotSpotRespList:List<HomeHotItemBean> = arrayListOf()): Parcelable
