/*
 * Pairs a mutable key with a fixed description, both defaulting to empty strings.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingVoiceBean(
        var key: String = "",
        val description: String = ""
) : Parcelable
