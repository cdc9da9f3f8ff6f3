/*
 * Renders a home-list row holding a banner of YiguanPublicity items. Each created holder gets its
 * banner configured and started in onCreateViewHolder. convert only feeds it data: the row's
 * timeSpaceList when that list has entries, otherwise three built-in entries.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.YiguanPublicity
import com.calsalia.app.yiguan.ui.adapter.HomeTimeSpaceBannerAdapter
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.zhpan.bannerview.BannerViewPager

/**
 * @Description:探楼宇时空模型
 */
class HomeHeadVisitItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    private val itemType: Int = 6
    private val layoutResId: Int = R.layout.adapter_item_home_head_visit
    /**
     * Holds the pager of the most recently created holder; convert uses the bound holder's pager.
     */
    private lateinit var mViewPager: BannerViewPager<YiguanPublicity>

    override fun getItemViewType(): Int = itemType

    override fun getLayoutId(): Int = layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        // The banner sits inside the home_head_visit_banner container, so it is looked up through
        // that view.
        mViewPager = baseViewHolder.getView<ConstraintLayout>(R.id.home_head_visit_banner)
            .findViewById<BannerViewPager<YiguanPublicity>>(R.id.banner)
        // The adapter and indicator margin are set before create(), which builds the pager from
        // this configuration; adding the pager as an observer lets it follow the activity's
        // lifecycle events.
        mViewPager.let {
            it.setAdapter(HomeTimeSpaceBannerAdapter(mActivity))
            // Only the bottom margin is set: 6 dp converted to pixels.
            it.setIndicatorMargin(0, 0, 0, dp2px(6f))
            mActivity.lifecycle.addObserver(it)
            it.create()
        }
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        val pager: BannerViewPager<YiguanPublicity> =
            helper.getView<ConstraintLayout>(R.id.home_head_visit_banner).findViewById(R.id.banner)
        // A null list and an empty list both fall back to the built-in entries.
        if (item.timeSpaceList != null && (item.timeSpaceList?.size ?: 0) > 0) {
            pager.refreshData(item.timeSpaceList)
        } else {
            pager.refreshData(getVisitHeadBannerData())
        }
    }

    /**
     * Builds a fresh list on each call. Only the text fields are filled; both numeric arguments
     * are 0 and the remaining string arguments are empty.
     */
    private fun getVisitHeadBannerData(): MutableList<YiguanPublicity> {
        val list: MutableList<YiguanPublicity> = mutableListOf()
        list.add(
            YiguanPublicity(
                0, "楼宇时空模型", "实时展示工程施工进度及工人出工情况",
                "", 0, "", "", "", "楼宇时空模型"
            )
        )
        list.add(
            YiguanPublicity(
                0, "项目核心指标", "自动采集数据卷积生成各项指标，智能风险预警",
                "", 0, "", "", "", "项目核心指标"
            )
        )
        list.add(
            YiguanPublicity(
                0, "档期可视化", "多档期并行，即时定位关键工序，把控里程碑节点",
                "", 0, "", "", "", "档期可视化"
            )
        )
        return list
    }
}
