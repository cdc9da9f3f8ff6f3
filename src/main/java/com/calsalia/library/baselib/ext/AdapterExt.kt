/*
 * Extensions that feed paged results into a BaseQuickAdapter and close the SmartRefreshLayout's
 * refresh or load-more state. The others attach refresh and load-more listeners and return the
 * layout for chaining.
 */
package com.calsalia.library.baselib.ext

import com.calsalia.library.baselib.state.ErrorCallback
import com.calsalia.library.net.entity.base.ApiPagerResponse
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.loadsir.core.LoadService
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 分页数据加载成功：第一页替换列表，其余页追加
 */
fun <T> BaseQuickAdapter<T, *>.loadListSuccess(baseListNetEntity: ApiPagerResponse<T>, smartRefresh: SmartRefreshLayout) {
    if (baseListNetEntity.isRefresh()) {
        setList(baseListNetEntity.list)
        smartRefresh.finishRefresh()
    } else {
        addData(baseListNetEntity.list)
    }
    // Runs for first and later pages alike, so the footer switches to no-more-data as soon as
    // hasMore() is false.
    if (baseListNetEntity.hasMore()) smartRefresh.finishLoadMore() else smartRefresh.finishLoadMoreWithNoMoreData()
}

/**
 * 分页数据加载失败：首次加载无数据时显示错误布局，否则提示错误
 */
fun BaseQuickAdapter<*, *>.loadListError(loadStatus: LoadStatusEntity, status: LoadService<*>, smartRefresh: SmartRefreshLayout) {
    if (loadStatus.isRefresh) {
        smartRefresh.finishRefresh(false)
        // A failed refresh switches to the error layout only when the adapter has no rows; rows
        // already shown stay visible.
        if (data.isEmpty()) status.showCallback(ErrorCallback::class.java)
    } else {
        smartRefresh.finishLoadMore(false)
    }
}

fun SmartRefreshLayout.refresh(refreshAction: () -> Unit): SmartRefreshLayout {
    setOnRefreshListener { refreshAction.invoke() }
    return this
}

fun SmartRefreshLayout.loadMore(loadMoreAction: () -> Unit): SmartRefreshLayout {
    // Setting a load-more listener also turns load-more on.
    setEnableLoadMore(true)
    setOnLoadMoreListener { loadMoreAction.invoke() }
    return this
}
