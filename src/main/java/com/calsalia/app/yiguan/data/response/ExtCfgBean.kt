/*
 * Parcelable configuration entry made of five required strings and an enable flag that defaults to
 * true.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExtCfgBean(
    var action: String,
    var enable: Boolean = true,
    var name: String,
    var type: String,
    var url: String,
    var value: String
) : Parcelable {

    /**
     * Wraps each string field in single quotes, unlike the generated data class form.
     */
    override fun toString(): String {
        return "ExtCfgBean(action='$action', enable=$enable, name='$name', type='$type', url='$url', value='$value')"
    }
}
