/*
 * Holds an enterprise's name and its contact's name and mobile as a parcelable value.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only contactsMobile is non-null, and all three fields default to empty strings.
 */
@Parcelize
data class AuthResultBean(
    var contacts: String? = "",
    var contactsMobile: String = "",
    var enterpriseName: String? = ""
) : Parcelable
