/*
 * Renders the project board card of the home list: a row of five summary figures and a non-looping
 * banner of at most three risk projects. onCreateViewHolder builds the banner once per holder,
 * setting its adapter, lifecycle observer, indicator margin and page-click handler. convert then
 * fills the figures and the banner data from the bound item each time it is bound. A tap on a
 * banner page and a tap on the whole card both open a web page whose URL carries the current
 * access token.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ProjectInfo
import com.calsalia.app.yiguan.ui.adapter.HomeRiskBannerAdapter
import com.calsalia.app.yiguan.utils.getAccessToken
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.toolkit.core.analytics.track.EventTracker
import com.zhpan.bannerview.BannerViewPager

class HomeProjectBoardItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    /**
     * Overwritten in every onCreateViewHolder; holds the pager of the most recently created holder.
     */
    lateinit var mViewPager: BannerViewPager<ProjectInfo>

    override val itemViewType: Int
        get() = 3
    override val layoutId: Int
        get() = R.layout.adapter_item_project_board


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val helper = super.onCreateViewHolder(parent, viewType)
        val pager = helper.getView<BannerViewPager<ProjectInfo>>(R.id.banner_project_board)
        this.mViewPager = pager
        pager.setAdapter(HomeRiskBannerAdapter())
        // Registers the pager with the lifecycle of the activity passed to the constructor, so
        // that activity must be the one hosting the list.
        mActivity.lifecycle.addObserver(pager)
        pager.setIndicatorMargin(0, 0, 0, dp2px(6F))
        pager.setCanLoop(false)
        pager.setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
            override fun onPageClick(view: View, position: Int) {
                // Indexes the pager's current data, which is the list passed to refreshData in
                // convert, so position covers at most three entries.
                val item = pager.data[position]
                if (item != null) {
                    // The query is appended straight to projectUrl without URL-encoding; for
                    // example, projectId 12 and name A give
                    // projectUrl?projectId=12&projectName=A&token=<token>. projectUrl must
                    // therefore carry no query of its own.
                    val url = item.projectUrl + "?projectId=${item.projectId}&projectName=${item.projectName}&token=${getAccessToken()}"
                    pager.context.jumpH5Page(url,true)
                    EventTracker.onEvent("Click_KanBan_Risk_Project_20211105")
                }
            }

        })
        // create() comes last, after the adapter, indicator, loop and click settings, so the pager
        // is built with all of them.
        pager.create()
        return helper
    }

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        // Records whether summary data existed, because run on a null receiver skips its block
        // entirely.
        var setValue = false
        item.projectBoardList?.dataBoardBaseInfoResp?.run {
            setValue = true
            helper.setText(R.id.tv_build_count_value, inProgressProjectCnt.toString())
            helper.setText(R.id.tv_actual_attendance_value, attendancePeopleNumToday.toString())
            helper.setText(R.id.tv_plan_attendance_value, estimateLabor.toString())
            helper.setText(R.id.tv_risk_project_count_value, riskProjectCnt.toString())
            // The rate text gets a percent sign, so a value printing as 85 shows as 85%.
            helper.setText(R.id.tv_average_rate_value, avgProgressAchievedRate.toString() + "%")
        }
        // Without summary data all five figures show "--", so a recycled holder never keeps the
        // previous item's numbers.
        if (!setValue) {
            helper.setText(R.id.tv_build_count_value, "--")
            helper.setText(R.id.tv_actual_attendance_value, "--")
            helper.setText(R.id.tv_plan_attendance_value, "--")
            helper.setText(R.id.tv_risk_project_count_value, "--")
            helper.setText(R.id.tv_average_rate_value, "--")
        }


        var data = item.projectBoardList?.projectInfos
        if (data.isNullOrEmpty()) {
            helper.setGone(R.id.banner_project_board,true)
        } else {
            // Caps the banner at three pages: five projects show only the first three. subList
            // returns a view of the original list, not a copy.
            if ((data?.size ?: 0) > 3) {
                data = data?.subList(0, 3)
            }
            // Visibility is restored explicitly because a recycled holder may have been hidden by
            // the empty branch.
            helper.setVisible(R.id.banner_project_board,true)
            helper.getView<BannerViewPager<ProjectInfo>>(R.id.banner_project_board).refreshData(data)
        }
        // The listener is set on every bind so it captures the current item; with no
        // projectBoardList the tap does nothing.
        helper.itemView.setOnClickListener {
            item.projectBoardList?.run {
                // Appends the token and h5Back=1 as a new query, so projectBoardUrl must have no
                // query of its own.
                val url = this.projectBoardUrl + "?token=${getAccessToken()}&h5Back=1"
                this@HomeProjectBoardItemProvider.context.jumpH5Page(url, true)
                EventTracker.onEvent("Click_KanBan_More_20211105")
            }
        }
    }
}
