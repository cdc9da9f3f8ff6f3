/*
 * Renders a home-list row with two tabs, hot spots and courses, which share one inner list and one
 * adapter. onCreateViewHolder sets up the inner RecyclerView once per holder, and convert binds
 * the row's data, resetting to the hot-spot tab on every bind. The field type records the active
 * tab. Both the item click handler and the bottom "more" link read it to choose which list, URL
 * and analytics event to use.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.maia.core.util.StringUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.Course
import com.calsalia.app.yiguan.data.response.HotSpot
import com.calsalia.app.yiguan.ui.adapter.HomeFindMoreAdapter
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.toolkit.core.analytics.track.EventTracker
import common.lib.core.utils.divider.ListDividerDecoration

class HomeFindMoreItemProvider : BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    private val itemType: Int = 11
    private val layoutResId: Int = R.layout.adapter_item_home_find_more
    lateinit var recyclerView: RecyclerView
    /**
     * Active tab: 0 for hot spots; the click handlers treat any other value as courses.
     */
    var type = 0
    /**
     * One adapter instance serves every holder this provider binds: convert attaches it and swaps
     * its list when the tab changes.
     */
    val mAdapter = HomeFindMoreAdapter(R.layout.adapter_item_find_more, null)

    override fun getItemViewType(): Int = itemType

    override fun getLayoutId(): Int = layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The layout manager and divider are added here, once per created holder, because convert
        // runs on every rebind and adding the decoration there would stack another divider each
        // time.
        recyclerView = holder.getView<RecyclerView>((R.id.rv_more)).apply {
            layoutManager = LinearLayoutManager(this@HomeFindMoreItemProvider.context)
            // divider between items: color_F5F5F5, dp_1 thick
            addItemDecoration(
                ListDividerDecoration(
                    ListDividerDecoration.Builder(this@HomeFindMoreItemProvider.context).apply {
                        color(R.color.color_F5F5F5)
                        size(R.dimen.dp_1)
                    }
                )
            )
        }
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        val rv = helper.getView<RecyclerView>(R.id.rv_more)
        val rg = helper.getView<RadioGroup>(R.id.rg_indicator)
        rv.adapter = mAdapter
        val findMoreDTO = item.findMore
        // Each bind starts on the hot-spot tab, so type and the adapter's list are reset to match
        // the checked button.
        rg.check(R.id.rb_hot)
        type = 0
        mAdapter.setList(findMoreDTO?.hotSpotList)
        // Switching tabs replaces the inner list and the bottom link's label; findMoreDTO is
        // captured from this bind, and a later rebind installs a new listener with its own data.
        rg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_hot -> {
                    type = 0
                    mAdapter.setList(findMoreDTO?.hotSpotList)
                    helper.setText(R.id.tv_bottom_more, context.getString(R.string.more_hots))
                }
                R.id.rb_course -> {
                    type = 1
                    mAdapter.setList(findMoreDTO?.courseList)
                    helper.setText(R.id.tv_bottom_more, context.getString(R.string.more_course))
                }
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (type == 0) {
                // The size check guards get(position); with a null list nothing opens, but the
                // analytics event below still fires.
                findMoreDTO?.hotSpotList?.size?.let {
                    if (position >= 0 && position < it) {
                        val hotSpot: HotSpot? = findMoreDTO?.hotSpotList?.get(position)
                        hotSpot?.apply {
                            val url = jumpUrl
                            if (url != null && StringUtils.isNotEmpty(url)) {
                                // The id goes in as a query parameter, and the separator depends
                                // on whether the URL already has a query: "page?x=1" with id 7
                                // becomes "page?x=1&id=7", while "page" becomes "page?id=7".
                                val jumpUrlWithId: String = if (url.contains("?")) {
                                    "$url&id=${id}"
                                } else {
                                    "$url?id=${id}"
                                }
                                // A null isInnerUrl is treated as true.
                                jumpH5Page(context, jumpUrlWithId, isInnerUrl ?: true)
                            }
                        }
                    }
                }
                // analytics event
                EventTracker.onEvent("Click_Hot_List_20211105")
            } else {
                findMoreDTO?.courseList?.size?.let {
                    if (position >= 0 && position < it) {
                        val course: Course? = findMoreDTO?.courseList?.get(position)
                        course?.apply {
                            val url = schoolDetailUrl
                            if (url != null && StringUtils.isNotEmpty(url)) {
                                // The course id is always joined with "&" after getTokenUrl has
                                // processed the base URL.
                                val tokenUrl = getTokenUrl(url) + "&id=" + courseId
                                jump2H5(tokenUrl)
                            }
                        }
                    }
                }
                EventTracker.onEvent("Click_Friendly_Kindergarten_List_20211105")
            }

        }
        helper.getView<TextView>(R.id.tv_bottom_more)
            .setOnClickListener {
                // The hot-spot link is passed through unchecked, while the course link must be
                // non-empty and goes through getTokenUrl; the course event fires whenever
                // courseUrl is non-null.
                if (type == 0) {
                    jump2H5(findMoreDTO?.hotSpotUrl)
                    EventTracker.onEvent("Click_Hot_List_More_20211105")
                } else {
                    findMoreDTO?.courseUrl?.apply {
                        if (StringUtils.isNotEmpty(this)) {
                            jump2H5(getTokenUrl(this))
                        }
                        EventTracker.onEvent("Click_Work_List_More_20211105")
                    }
                }
            }
    }

    /**
     * A null URL is ignored; otherwise the page always opens with the inner flag set to true.
     */
    private fun jump2H5(url: String?) {
        url?.apply {
            jumpH5Page(context, url, true)
        }
    }
}
