/*
 * Shows the team list and routes taps on its entries. Team data is loaded through TeamViewModel in
 * three ways: once in initData, on pull-to-refresh, and whenever MainActivity posts a
 * child-refresh notification. Results never come back as return values; they arrive through the
 * teamData observer, which stops the refresh spinner and replaces the adapter contents. A tap
 * sends a restricted rodeCode to enterprise authentication; otherwise it opens an H5 page picked
 * by the entry's roleCode. The page query carries the entry's inviteFlag.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.ui.activity.EnterPriseAuthActivity
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.TeamAdapter
import com.calsalia.app.yiguan.utils.rodeCode
import com.calsalia.app.yiguan.viewmodel.TeamViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout

/**
 * description : 团队管理Fragment
 */
class TeamFragment(private val layoutId:Int = R.layout.fragment_team) : BaseVmFragment<TeamViewModel>() {

    /**
     * Created on first access and starts empty; rows appear only when the teamData observer calls
     * setList.
     */
    private val teamAdapter by lazy { TeamAdapter(R.layout.adapter_item_team, null) }

    /**
     * The layout comes from the constructor and defaults to fragment_team. Any replacement layout
     * must still contain tv_title, rv_team_manager and st_refresh_layout, because every later step
     * looks them up through requireView().
     */
    override fun getLayoutId(): Int = layoutId

    override fun refreshData() {
        mViewModel.getTeamData()
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        //设置标题
        requireView().findViewById<TextView>(R.id.tv_title).text = getText(R.string.team_manager)
        requireView().findViewById<RecyclerView>(R.id.rv_team_manager).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_team_manager).adapter = teamAdapter
        // Starts the first load; the list is filled later by the observer in initObserver.
        mViewModel.getTeamData()
    }

    override fun initListener() {
        // The spinner started by this pull is stopped only in the teamData observer.
        requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).refresh {
            mViewModel.getTeamData()
        }
        teamAdapter.setOnItemClickListener { _, _, position ->
            if ("VISITOR" == rodeCode || rodeCode?.contains("BW") == true) {
                mActivity.toStartActivity(EnterPriseAuthActivity::class.java)
                return@setOnItemClickListener
            }
            val teamBean = teamAdapter.data[position]
            // Used for any roleCode other than the three below, including null.
            var url = "https://admin.example/fe-admin/roles/manage/"
            // Each branch differs only in path and invitationType (CP gives 2, BM1 gives 1, BM2
            // gives 4), while inviteFlag always becomes rightIsBtn.
            when (teamBean.roleCode) {
                "CP" -> {
                    url =
                        "https://admin.example/fe-admin/roles/manage/groupList?invitationType=2&rightIsBtn=${teamBean.inviteFlag}&rightBtnText=添加成员&rightBtnIcon=plus"
                }
                "BM1" -> {//施工班组
                    url =
                        "https://admin.example/fe-admin/roles/manage/constructionList?invitationType=1&rightIsBtn=${teamBean.inviteFlag}&rightBtnText=添加成员&rightBtnIcon=plus"
                }
                "BM2" -> {//工头服务队
                    url =
                        "https://admin.example/fe-admin/roles/manage/pmList?invitationType=4&rightIsBtn=${teamBean.inviteFlag}&rightBtnText=添加成员&rightBtnIcon=plus"
                }
            }
            mActivity.jumpH5Page(url, true)
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.teamData.observe(this, {
            // Runs on every emission, including null, so a load that returns nothing still ends
            // the refresh.
            requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishRefresh()
            it?.run {
                teamAdapter.setList(it)
            }
        })
        fragmentRefreshObserver()
    }

    //MainActivity 通知子页面刷新时重新加载数据
    private fun fragmentRefreshObserver() {
        // Only a MainActivity host can trigger this reload; under any other host, data reloads
        // only through initData and pull-to-refresh.
        if (activity is MainActivity) {
            (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(this, {
                refreshData()
            })
        }
    }


}
