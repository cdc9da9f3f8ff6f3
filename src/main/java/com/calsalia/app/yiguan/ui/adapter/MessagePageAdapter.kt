/*
 * Supplies the message screen's three ViewPager2 pages: tasks, risk alerts and notices.
 * FragmentStateAdapter asks createFragment for a new fragment whenever a page has to be built.
 */
package com.calsalia.app.yiguan.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.calsalia.app.yiguan.ui.fragment.NoticeFragment
import com.calsalia.app.yiguan.ui.fragment.RiskFragment
import com.calsalia.app.yiguan.ui.fragment.TaskFragment

/**
 *描述：消息页面的页面适配器
 */
class MessagePageAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        // The count must match the positions handled below, 0 to 2.
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> TaskFragment() //任务待办
            1 -> RiskFragment() //风险预警
            2 -> NoticeFragment() //公告消息
            else -> {
                // Any position outside 0–2 falls back to the task page.
                TaskFragment()
            }
        }
    }
}
