/*
 * Binds the home page's followed-projects card. onCreateViewHolder attaches one list adapter, held
 * by the provider, to the card's vertical RecyclerView and adds a divider. convert then refills
 * that adapter from item.staredProjectList. With one or more projects the list is shown. With more
 * than one, a "more" link also appears and calls MainActivity.start with 1. With none, the list is
 * hidden and an empty view with an add-project button is shown instead.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.HomeStaredProjectAdapter
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel.HomeItemViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.gone
import com.calsalia.library.baselib.ext.initVertical
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.visible
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

import com.toolkit.core.analytics.track.EventTracker
import common.lib.core.utils.divider.ListDividerDecoration

/**
 * 首页 关注的项目
 */
class HomeStaredProjectItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeItemViewModel>() {
    /**
     * Returns itemType (5), the view type that links home items to this provider; it differs from
     * the types 2 and 7 used by the other providers here.
     */
    override fun getItemViewType(): Int {
        return itemType
    }

    override fun getLayoutId(): Int {
        return layoutResId
    }

    private val  itemType = 5

    private val layoutResId = R.layout.adapter_item_home_stared_project

    /**
     * A single adapter per provider: every holder this provider creates gets this same instance,
     * and each convert replaces its data.
     */
    private val homeStaredProjectAdapter = HomeStaredProjectAdapter(R.layout.adapter_item_home_project,null)

    /**
     * The RecyclerView is set up here, once per holder, so that rebinding in convert does not add
     * another divider decoration on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val recycleView: RecyclerView = holder.getView(R.id.recycle_view)
        recycleView.initVertical(homeStaredProjectAdapter)
        // 1dp divider line between the project items
        val decorationBuilder = ListDividerDecoration.Builder(context)
        decorationBuilder.color(R.color.color_F5F5F5)
        decorationBuilder.size(R.dimen.dp_1)
        decorationBuilder.margin(dp2px(18f), dp2px(2f))
        recycleView.addItemDecoration(ListDividerDecoration(decorationBuilder))
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: HomeItemViewModel) {
        helper.setText(R.id.tv_stared_project,"关注的项目")
        // tv_more is hidden on every bind, so a recycled holder that showed it for a longer list
        // does not keep it when the new list has one item.
        helper.getView<View>(R.id.tv_more).gone()
        // A null list counts as size 0 and takes the empty branch. For example, 3 projects show
        // the list and "more"; 1 project shows only the list; null or empty shows the empty view.
        if ((item.staredProjectList?.size?:0)>0){
            helper.getView<View>(R.id.ll_home_star_empty).gone()
            helper.getView<View>(R.id.recycle_view).visible()
            if ((item.staredProjectList?.size?:0)>1){
                helper.getView<View>(R.id.tv_more).visible()
                (helper.getView(R.id.tv_more) as TextView).setOnClickListener {
                    MainActivity.start(context,1)
                    EventTracker.onEvent("Click_Project_More_20211105")
                }
            }
            homeStaredProjectAdapter.setList(item.staredProjectList)
            // The listener is set again on each bind so that it captures the current item, and
            // position indexes into the list just passed to setList.
            homeStaredProjectAdapter.setOnItemClickListener { _, _, position ->
                EventTracker.onEvent("Click_Specific_Project_20211105")
                // The URL is projectUrl + "?projectId=" + projectId. For example, "a/b" and 12
                // give "a/b?projectId=12"; a null entry or field is written into the string as
                // "null".
                jumpH5Page(context,"${item.staredProjectList?.get(position)?.projectUrl}?projectId=${item.staredProjectList?.get(position)?.projectId}",true)
            }
        }else{
            helper.getView<View>(R.id.recycle_view).gone()
            helper.getView<View>(R.id.ll_home_star_empty).visible()
            (helper.getView(R.id.tv_add_project) as TextView).setOnClickListener {
                jumpH5Page(context,"https://app.example/fe-admin/roles/BM3/createBid?",true)
            }
        }
    }
}
