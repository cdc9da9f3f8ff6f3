/*
 * Binds the home page's banner card. onCreateViewHolder finds the BannerViewPager inside the card,
 * gives it a HomeTimeSpaceBannerAdapter, a 6dp indicator margin and looping off, then adds it as
 * an observer of the activity's lifecycle and calls create(). convert pushes item.timeSpaceList
 * into the pager. When that list is null or empty, it pushes the three fixed entries from
 * getVisitHeadBannerData instead. mViewPager is overwritten by each new holder, while convert
 * looks up the pager of the holder it binds.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.YiguanPublicity
import com.calsalia.app.yiguan.ui.adapter.HomeTimeSpaceBannerAdapter
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel.HomeItemViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.zhpan.bannerview.BannerViewPager

/**
 * 首页 楼宇时空模型banner
 */
class HomeTimeSpaceItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeItemViewModel>() {

    /**
     * Builds a fresh list of three fixed entries on each call. Each entry fills the second, third
     * and last constructor arguments with text and leaves the rest as 0 or empty strings.
     */
    private fun getVisitHeadBannerData(): MutableList<YiguanPublicity> {
        val headBannerData: MutableList<YiguanPublicity> = ArrayList()
        headBannerData.add(
            YiguanPublicity(
                0, "楼宇时空模型",
                "实时展示工程施工进度及工人出工情况", "",
                0, "", "", "","楼宇时空模型"));
        headBannerData.add(
            YiguanPublicity(
                0, "项目核心指标",
                "自动采集数据卷积生成各项指标，智能风险预警", "",
                0, "", "", "","项目核心指标"));
        headBannerData.add(
            YiguanPublicity(
                0, "档期可视化",
                "多档期并行，即时定位关键工序，把控里程碑节点", "",
                0, "", "", "","档期可视化"));
        return headBannerData
    }
    override fun getItemViewType(): Int {
        return itemType
    }

    override fun getLayoutId(): Int {
        return layoutResId
    }

    private val itemType = 7

    private val layoutResId = R.layout.adapter_item_home_time_space_model

    /**
     * Set in onCreateViewHolder and overwritten by each new holder; convert uses the bound holder's pager.
     */
    lateinit var mViewPager: BannerViewPager<YiguanPublicity>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The banner sits inside the home_head_visit_banner ConstraintLayout, so it is found
        // through that container rather than directly on the holder.
        mViewPager = holder.getView<ConstraintLayout>(R.id.home_head_visit_banner).findViewById(R.id.banner)
        val mAdapterB = HomeTimeSpaceBannerAdapter(mActivity)
        mViewPager.setAdapter(mAdapterB)
        mViewPager.setIndicatorMargin(0,0,0, dp2px(6f))
        mViewPager.setCanLoop(false)
        // Every holder created adds its own pager to the activity's lifecycle, so each pager
        // receives that activity's lifecycle events.
        mActivity.lifecycle.addObserver(mViewPager)
        // create() runs only after the adapter, indicator margin and loop setting are applied.
        mViewPager.create()
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: HomeItemViewModel) {
        // The pager is read from the bound helper rather than from mViewPager, which points only
        // at the most recently created holder's pager.
        val pager: BannerViewPager<YiguanPublicity> =
            helper.getView<ConstraintLayout>(R.id.home_head_visit_banner).findViewById(R.id.banner)
        // Null and empty lists both use the fallback. For example, 2 server entries give 2 pages,
        // and an empty list gives the 3 defaults.
        if (item.timeSpaceList!=null&&(item.timeSpaceList?.size?:0)>0){
            pager.refreshData(item.timeSpaceList)
        }else{
            pager.refreshData(getVisitHeadBannerData())
        }
    }
}
