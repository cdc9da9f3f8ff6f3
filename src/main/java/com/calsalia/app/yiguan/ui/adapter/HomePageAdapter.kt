/*
 * Supplies the five pages of the main ViewPager2, in order: home, project, team, message and mine.
 * FragmentStateAdapter creates each fragment when its page is needed and may recreate it later.
 */
package com.calsalia.app.yiguan.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.calsalia.app.yiguan.ui.fragment.HomeFragment
import com.calsalia.app.yiguan.ui.fragment.MessageFragment
import com.calsalia.app.yiguan.ui.fragment.MineFragment
import com.calsalia.app.yiguan.ui.fragment.ProjectFragment
import com.calsalia.app.yiguan.ui.fragment.TeamFragment

class HomePageAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = 5

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> ProjectFragment()
            2 -> TeamFragment()
            3 -> MessageFragment()
            else -> MineFragment()
        }
    }
}
