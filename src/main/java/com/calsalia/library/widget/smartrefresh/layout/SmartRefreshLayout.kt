/*
 * Subclass of the scwang SmartRefreshLayout; its instances start with load-more turned off.
 */
package com.calsalia.library.widget.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * 下拉刷新布局，默认使用经典刷新头和经典加载尾，默认不开启加载更多（设置loadMore监听时开启）
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs) {

    init {
        setEnableLoadMore(false)
    }

    companion object {
        /**
         * Runs once when this class is first loaded and sets the classic header and footer as
         * defaults for later layouts, including base-class ones.
         */
        init {
            setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
            setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        }
    }
}
