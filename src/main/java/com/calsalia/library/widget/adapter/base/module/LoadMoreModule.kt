package com.calsalia.library.widget.adapter.base.module

/**
 * 标记适配器支持分页加载（分页由SmartRefreshLayout驱动）
 */
interface LoadMoreModule
