package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.MessagePageAdapter
import com.calsalia.app.yiguan.viewmodel.MessageViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * description : 消息Fragment，包含任务待办、风险预警、公告消息三个子页面
 */
class MessageFragment : BaseVmFragment<MessageViewModel>() {

    private val titles = arrayOf("任务待办", "风险预警", "公告消息")
    private val counts = IntArray(3)

    override fun getLayoutId(): Int = R.layout.fragment_message

    private val viewPager: ViewPager2 get() = requireView().findViewById(R.id.vp2_message)

    private val tabLayout: TabLayout get() = requireView().findViewById(R.id.tl_message)

    override fun initView(savedInstanceState: Bundle?) {
        viewPager.adapter = MessagePageAdapter(childFragmentManager, lifecycle)
        viewPager.offscreenPageLimit = 3
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitle(position)
        }.attach()
        viewPager.setCurrentItem(MainActivity.messageSelected, false)
    }

    override fun initData() {
        getNoticeCount()
    }

    override fun refreshData() {
        getNoticeCount()
    }

    fun getNoticeCount() {
        mViewModel.getNoticeCount()
    }

    override fun initListener() {
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.noticeData.observe(this) {
            counts[0] = it.taskCount
            counts[1] = it.riskCount
            counts[2] = it.noticeCount
            for (i in titles.indices) tabLayout.getTabAt(i)?.text = tabTitle(i)
        }
        // 首页工作台点击待办/预警时切到对应子页
        eventViewModel.switchTabEvent.observe(this) {
            if (it in titles.indices) viewPager.setCurrentItem(it, false)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(this) {
                refreshData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getNoticeCount()
    }

    private fun tabTitle(position: Int): String =
        if (counts[position] > 0) "${titles[position]}(${counts[position]})" else titles[position]
}
