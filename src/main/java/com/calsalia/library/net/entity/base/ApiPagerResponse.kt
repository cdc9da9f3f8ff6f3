/*
 * Holds one page of a paged list response, with its paging flags and counts, plus helpers that
 * read those flags.
 */
package com.calsalia.library.net.entity.base

import java.io.Serializable

/**
 * @description  请求返回带分页的数据结构
 */
data class ApiPagerResponse<T>(
    var hasNextPage: Boolean,
    var hasPreviousPage: Boolean,
    var isFirstPage: Boolean,
    var isLastPage: Boolean,
    var list: ArrayList<T>,
    var pageNum: Int,
    var pageSize: Int,
    var total: Int
) : Serializable {


    fun hasMore() = hasNextPage
    /**
     * True only when this page's list has no items, whatever total says.
     */
    fun isEmpty() = list.size == 0
    fun isRefresh() = isFirstPage


}
