/*
 * Shows a paged notice list in a RecyclerView with pull-to-refresh and load-more, backed by
 * NoticeViewModel. Refresh asks the view model for notices with true and load-more with false.
 * Observed LiveData then fills the adapter, switches between the empty and success states, and
 * ends the refresh or load-more indicator. Data reloads on resume only while the adapter is empty,
 * and also whenever the host MainActivity signals a child refresh.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.NoticeAdapter
import com.calsalia.app.yiguan.viewmodel.NoticeViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.loadMore
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.state.EmptyCallback

import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_message_layout.*
import app.ui.state.core.view.callback.ViewTransport

class NoticeFragment(@JvmField val layoutId: Int = R.layout.fragment_message_layout) :
    BaseVmFragment<NoticeViewModel>() {
    /**
     * Looked up on every access through requireView, so it throws if used before the view exists
     * or after it is destroyed.
     */
    private val st_refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.st_refresh_layout)

    private val mAdapter by lazy { NoticeAdapter(R.layout.adapter_item_message_notice, null) }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_layout.layoutManager = LinearLayoutManager(context)
        rv_layout.adapter = mAdapter
        // Replace the default empty-state text with the notice-specific message
        uiStatusManger.setCallBack(EmptyCallback::class.java, ViewTransport { _, view ->
            val tvMessage = view.findViewById<TextView>(R.id.tv_message)
            tvMessage.text = getString(R.string.empty_notice)
        })
    }

    override fun onResume() {
        super.onResume()
        // Loads only when nothing is shown yet, so returning to a filled list keeps it without
        // refetching.
        if (mAdapter.data.size == 0) {
            refreshData()
        }
    }

    override fun initData() {}

    override fun refreshData() {
        mViewModel.getNoticeList(true)
    }

    override fun initListener() {
        st_refresh_layout.refresh {
            mViewModel.getNoticeList(true)
        }
        st_refresh_layout.loadMore {
            mViewModel.getNoticeList(false)
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.noticeData
            .observe(this, Observer {
                st_refresh_layout.finishRefresh()
                // On a null or empty result the adapter keeps its previous items and the empty
                // state, with the text set in initView, is shown.
                if (it.isNullOrEmpty()) {
                    showEmptyUi()
                } else {
                    showSuccessUi()
                    mAdapter.setList(it)
                }
            })


        mViewModel.hasNextPage.observe(this,
            Observer {
                // false puts the layout into its no-more-data state instead of ending load-more
                // normally.
                if (it) st_refresh_layout.finishLoadMore(true) else st_refresh_layout.finishLoadMoreWithNoMoreData()
            }
        )
        (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(this, {
            refreshData()
        })
    }
}
