/*
 * Describes the device, app version and user as a mutable parcelable record.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Each var defaults to an empty string or zero, so it can be built empty and filled later.
 */
@Parcelize
data class DeviceInfoBean(
    var brand:String="",
   var model:String="",
   var osVersion:String="",
   var platform:String="",
   var deviceId:String="",
   var appVersion:String="",
  var userId:Int=0,
):Parcelable
