/*
 * Shows the home list: a vertical RecyclerView fed by HomeMainAdapter from the view model's
 * homeList, which getHomeData() loads. The same load runs on first display, on pull-to-refresh, on
 * refreshData(), when the app-wide projectEventChangeEvent fires, and when the hosting
 * MainActivity's view model posts notifyChildFragmentRefresh. Each homeList emission ends the
 * refresh animation. Views are looked up under requireView(), which is the status wrapper that
 * BaseVmFragment returns, so findViewById searches inside that wrapper.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.HomeMainAdapter
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout

/**
 * description : 首页（工作台）Fragment，按角色展示多类型卡片
 */
class HomeFragment : BaseVmFragment<HomeFragmentViewModel>() {

    /**
     * Lazy because mActivity is only set in onAttach; the adapter is first touched in initView,
     * which runs after attach.
     */
    private val homeAdapter by lazy { HomeMainAdapter(mActivity) }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv_home).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = homeAdapter
        }
    }

    override fun initData() {
        mViewModel.getHomeData()
    }

    override fun refreshData() {
        mViewModel.getHomeData()
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).refresh {
            mViewModel.getHomeData()
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.homeList.observe(viewLifecycleOwner) {
            requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishRefresh()
            // 请求失败且无缓存时为 null，保留当前内容
            it?.let { list -> homeAdapter.setList(list) }
        }
        // 切换项目或角色后重新加载首页
        eventViewModel.projectEventChangeEvent.observe(viewLifecycleOwner) { refreshData() }
        // Only a MainActivity host supplies this signal, which MainViewModel.dealWithInvitation
        // posts after a successful acceptance; under any other host the other triggers still
        // reload.
        if (activity is MainActivity) {
            (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(viewLifecycleOwner) {
                refreshData()
            }
        }
    }
}
