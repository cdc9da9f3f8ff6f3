/*
 * Parcelable holder pairing an audio task id with an integer playback state.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AudioCallbackBean(
        val taskId: String = "",
        val playState: Int = 0
) : Parcelable
