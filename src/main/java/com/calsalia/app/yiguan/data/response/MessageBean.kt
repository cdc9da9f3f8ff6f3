/*
 * Holds one page of message results: the page's MessageDetailBean entries in list, plus paging
 * numbers and first/last/next/previous flags. Being Parcelable, a whole page can be passed between
 * Android components.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties. list and navigatepageNums
 * have no defaults, so callers must always supply them, while the flags default to true and the
 * numbers to 0.
 */
@Parcelize
data class MessageBean(
    var endRow: Int = 0,
    var hasNextPage: Boolean = true,
    var hasPreviousPage: Boolean = true,
    var isFirstPage: Boolean = true,
    var isLastPage: Boolean = true,
    var list: MutableList<MessageDetailBean>,
    var navigateFirstPage: Int = 0,
    var navigatePages: Int = 0,
    var navigatepageNums: MutableList<Int>,
    var nextPage: Int = 0,
    var pageNum: Int = 0,
    var pageSize: Int = 0,
    var pages: Int = 0,
    var prePage: Int = 0,
    var size: Int = 0,
    var startRow: Int = 0,
    var total: Int = 0
):Parcelable {

    /**
     * Prints all seventeen properties in constructor order, including every element of list, so
     * output grows with page size.
     */
    override fun toString(): String =
        "TaskBean(endRow=$endRow, hasNextPage=$hasNextPage, hasPreviousPage=$hasPreviousPage, " +
            "isFirstPage=$isFirstPage, isLastPage=$isLastPage, list=$list, " +
            "navigateFirstPage=$navigateFirstPage, navigatePages=$navigatePages, " +
            "navigatepageNums=$navigatepageNums, nextPage=$nextPage, pageNum=$pageNum, " +
            "pageSize=$pageSize, pages=$pages, prePage=$prePage, size=$size, startRow=$startRow, " +
            "total=$total)"
}
