/*
 * Shows each outer item, a list of TopRank entries, as its own nested vertical list.
 * onCreateViewHolder gives every new holder a RecyclerView with a linear layout, a divider and an
 * empty HomeAttendanceAdapter. convert later fetches that inner adapter, passes it the outer
 * position through setType, fills it with the item's list and attaches a click listener. A click
 * on any inner row opens the first entry's jumpUrl as an H5 page with a token added, then records
 * a tracking event.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.TopRank
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.common.utils.LogUtils.LogLevel
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

import common.lib.core.utils.divider.ListDividerDecoration
import common.lib.core.utils.track.TrackUtils
import com.calsalia.library.widget.adapter.base.listener.OnItemClickListener

/**
 *描述：首页排名嵌套
 */
class HomeRankAdapter(
    layoutResId: Int,
    data: MutableList<List<TopRank>?>? = null
) : BaseQuickAdapter<List<TopRank>?, BaseViewHolder>(layoutResId, data) {

    private lateinit var rv: RecyclerView

    /**
     * Points at the inner adapter built for the most recently created holder; convert reads each
     * holder's own adapter from its RecyclerView instead.
     */
    private var attendanceAdapter: HomeAttendanceAdapter? = null

    override fun convert(holder: BaseViewHolder, item: List<TopRank>?) {
        // The safe cast yields null if the inner list holds another adapter type, and then every
        // call below is skipped.
        val attendanceAdapter = holder.getView<RecyclerView>(R.id.recycler_view).adapter as? HomeAttendanceAdapter
        // The outer position becomes the inner adapter's type, so each ranking block can be told
        // apart.
        attendanceAdapter?.setType(getItemPosition(item))
        attendanceAdapter?.setList(item)
        // The listener is replaced on every bind, so a recycled holder captures the current item
        // rather than an earlier one.
        attendanceAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // 点击任意一项都跳转到第一项的链接
                item?.let {
                    // A null or empty list opens no page, but the event below is still tracked.
                    if (it.isNotEmpty()) {
                        val jumpUrl = it[0].jumpUrl
                        // A null jumpUrl skips navigation; the final true is passed through to
                        // jumpH5Page unchanged.
                        jumpUrl?.let { str->
                            jumpH5Page(
                                context,
                                getTokenUrl(str),
                                true
                            )
                        }
                    }
                }
                TrackUtils.onEvent("Click_Specific_List_20211105")
            }

        })
    }

    /**
     * Returns the superclass result unchanged.
     */
    override fun getItemPosition(item: List<TopRank>?): Int {
        val itemPosition = super.getItemPosition(item)
        LogLevel.D
        return itemPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        // Runs once per holder before any convert, which relies on the adapter set here.
        rv = baseViewHolder.getView(R.id.recycler_view)
        rv.layoutManager = LinearLayoutManager(context)
        val dividerBuilder = ListDividerDecoration.Builder(context)
        dividerBuilder.color(R.color.color_F5F5F5)
        dividerBuilder.size(R.dimen.dp_1)
        // A divider is drawn below the last row too.
        dividerBuilder.showLastDivider = true
        rv.addItemDecoration(ListDividerDecoration(dividerBuilder))
        attendanceAdapter = HomeAttendanceAdapter(R.layout.adapter_item_attendance_rate, null)
        rv.adapter = attendanceAdapter

        return baseViewHolder
    }
}
