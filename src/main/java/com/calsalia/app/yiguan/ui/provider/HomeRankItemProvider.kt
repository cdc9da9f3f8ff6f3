/*
 * Renders the home ranking card: an attendance-rate list and a work-hours list shown as two
 * snapping horizontal pages of one RecyclerView, with a radio group above acting as tabs.
 * onCreateViewHolder links tabs and pages both ways, so checking a tab scrolls to its page and
 * settling on a page checks its tab. Either way, type is updated. convert relies on the fields set
 * in onCreateViewHolder: it resets the card to the attendance tab, sizes the list to the longer
 * ranking and hands both lists to the shared adapter. The "more" link opens the H5 ranking page
 * that type selects.
 */
package com.calsalia.app.yiguan.ui.provider

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.RankDTO
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.app.yiguan.data.response.TopRank
import com.calsalia.app.yiguan.ui.adapter.HomeRankAdapter
import com.calsalia.app.yiguan.utils.getRoleInfo
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.view.HorizontalRecyclerView
import com.calsalia.app.yiguan.view.HorizontalRecyclerViewPageChangeListener
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

import app.aspect.click.SingleClickInterval
import com.toolkit.core.analytics.track.EventTracker

/**
 * type == 0 考勤率
 * type == 1 工时饱和度
 */
class HomeRankItemProvider : BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    override val itemViewType: Int
        get() = 10
    override val layoutId: Int
        get() = R.layout.adapter_item_home_rank_list

    /**
     * Set in onCreateViewHolder and read by convert and the listeners; it holds the view of the
     * most recently created holder.
     */
    lateinit var recyclerView: HorizontalRecyclerView
    /**
     * One adapter for the whole provider, created in init and attached to each created holder's
     * RecyclerView. Each adapter item is one complete ranking list.
     */
    val rankAdapter: HomeRankAdapter

    /**
     * Selected page, 0 or 1, kept in step with the tab and the page and read by jump2RankList when
     * the link is clicked.
     */
    var type = 0
    lateinit var tabIndicator: RadioGroup

    init {
        rankAdapter = HomeRankAdapter(R.layout.adapter_rank_vp_item,null)
    }

    /**
     * A null url opens nothing.
     */
    private fun jump2H5(url: String?) {
        url?.let {
            context.jumpH5Page(it,true)
        }

    }

    @SingleClickInterval
    private fun jump2RankList(rankDTO: RankDTO?) {

        // Any type other than 0 takes the work-time URL; a missing rankDTO or URL opens nothing.
        if (type == 0) {
            rankDTO?.attendanceRateUrl?.let {
                jump2H5(getTokenUrl(it))
            }

        } else {
            rankDTO?.workTimeUrl?.let {
                jump2H5(getTokenUrl(it))
            }
        }

    }

    private fun setTabTitle(helper: BaseViewHolder) {
        val roleInfo: RoleItemBean? = getRoleInfo()
        // Titles change only for a non-empty role code; otherwise the layout's own texts stay. A
        // role code of BM1, matched ignoring case, gets the team variants.
        if (!TextUtils.isEmpty(roleInfo?.roleCode)) {
            if ("BM1".equals(roleInfo?.roleCode, true)) {
                helper.setText(
                    R.id.rb_attendance_rate,
                    context.getString(R.string.team_attendance_rate)
                )
                helper.setText(
                    R.id.rb_hours,
                    context.getString(R.string.team_work_hours_rate)
                )
            } else {
                helper.setText(
                    R.id.rb_attendance_rate,
                    context.getString(R.string.attendance_rate)
                )
                helper.setText(
                    R.id.rb_hours,
                    context.getString(R.string.work_hours_rate)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val helper = super.onCreateViewHolder(parent, viewType)
        recyclerView = helper.getView(R.id.recycler_view)
        tabIndicator = helper.getView(R.id.rg_indicator)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = rankAdapter
        // The same snap helper instance is handed to the RecyclerView, attached to it, and given
        // to the page-change listener below.
        val snapHelper = PagerSnapHelper()
        recyclerView.setPagerSnapHelper(snapHelper)
        // 将SnapHelper attach 到指定的RecyclerView
        snapHelper.attachToRecyclerView(recyclerView)
        // Tab order matches adapter order as built in convert: page 0 is the attendance list and
        // page 1 is the work-time list.
        tabIndicator.setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.rb_attendance_rate -> {
                    type = 0
                    recyclerView.smoothScrollToPosition(0)
                }
                R.id.rb_hours -> {
                    type = 1
                    recyclerView.smoothScrollToPosition(1)
                }
            }
        }
        // In the reverse direction, a selected page checks its tab. That fires the checked-change
        // listener above, which updates type; positions other than 0 and 1 are ignored.
        recyclerView.addOnScrollListener(
            HorizontalRecyclerViewPageChangeListener(snapHelper,
                object : HorizontalRecyclerViewPageChangeListener.OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        if (position == 0) {
                            tabIndicator.check(R.id.rb_attendance_rate)
                        } else if (position == 1) {
                            tabIndicator.check(R.id.rb_hours)
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

                    }

                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

                    }
                })
        )
        return helper
    }

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {

        setTabTitle(helper)
        val rankDTO = item.rank
        // A missing rankDTO or list counts as size 0.
        val attendanceRateSize = rankDTO?.attendanceRate?.size ?: 0
        val workTimeSize = rankDTO?.workTime?.size ?: 0
        val maxSize = Math.max(attendanceRateSize, workTimeSize)
        // 重置recycler 的 height
        val layoutParams = recyclerView.layoutParams

        // Height fits the longer list at 42dp per row: 7 attendance rows and 4 work-time rows give
        // 7 × 42dp, and no data gives height 0.
        layoutParams.height = (dp2px(42f) * maxSize)
        recyclerView.layoutParams = layoutParams
        // Resets to the first tab on every bind; if the other tab was checked, the listener
        // scrolls back to page 0.
        tabIndicator.check(R.id.rb_attendance_rate)
        // type is also set directly, because check does not fire the listener when the tab is
        // already checked.
        type = 0
        // Exactly two entries, either possibly null, in tab order: attendance first, work time
        // second.
        val list = mutableListOf<List<TopRank>?>()
        list.add(rankDTO?.attendanceRate)
        list.add(rankDTO?.workTime)
        rankAdapter.setList(list)
        val findMoreView = helper.getView<TextView>(R.id.tv_find_more)
        // Reassigned on each bind so the click uses this item's rankDTO, while the URL chosen
        // depends on type at click time.
        findMoreView.setOnClickListener {
            jump2RankList(rankDTO)
            EventTracker.onEvent("Click_Leaderboard_More_20211105")
        }


    }
}
