/*
 * A contact's name, phone and pinyin, parcelable and sortable by the pinyin field.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContactBean(
    var name: String = "",
    var phone: String = "",
    val pinyin: String = "",
    val pinyinFirstLetter: String = ""
) : Parcelable, Comparable<ContactBean> {
    override fun compareTo(other: ContactBean): Int {
        // Plain case-sensitive string order, so contacts with equal pinyin compare as 0.
        return this.pinyin.compareTo(other.pinyin)
    }
}
