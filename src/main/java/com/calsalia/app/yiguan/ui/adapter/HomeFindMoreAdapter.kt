/*
 * Fills one row layout from a mixed list whose items are either HotSpot or Course. Both types get
 * a title, a #label# tag and a cover image with a placeholder. Only HotSpot shows the description
 * and update time. Any other item type binds nothing, so a recycled row keeps whatever it last
 * showed.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.widget.ImageView
import com.calsalia.app.maia.webkit.util.ImageLoaderUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.Course
import com.calsalia.app.yiguan.data.response.HotSpot
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

class HomeFindMoreAdapter(layoutResId: Int, data: MutableList<Any>? = null) :
    BaseQuickAdapter<Any, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        if (item is HotSpot) {
            val hotSpot = item as HotSpot
            holder.setText(R.id.tv_title, hotSpot.title)
            // The content and time views are shown again explicitly because rows are recycled, and
            // a Course row may have hidden them earlier.
            holder.setVisible(R.id.tv_content, true)
            holder.setText(R.id.tv_content, hotSpot.description)
            holder.setText(R.id.tv_type, "#" + hotSpot.label + "#")
            holder.setVisible(R.id.tv_update_time, true)
            holder.setText(R.id.tv_update_time, hotSpot.enabledTime)
            ImageLoaderUtils.getInstance(context)
                .displayImage(
                    holder.getView<ImageView>(R.id.iv_cover),
                    hotSpot.imageInfo,
                    R.mipmap.ic_placeholder,
                    R.mipmap.ic_placeholder
                )
        } else if (item is Course) {
            val course = item as Course
            holder.setText(R.id.tv_title, course.courseName)
            // Hidden rather than cleared, so any stale text from a recycled HotSpot row is never
            // visible.
            holder.setVisible(R.id.tv_content, false)
            holder.setText(R.id.tv_type, "#" + course.categoryName + "#")
            // Gone rather than invisible, so the time view takes no space in course rows.
            holder.setGone( R.id.tv_update_time,true )
            ImageLoaderUtils.getInstance(context)
                .displayImage(
                    holder.getView<ImageView>(R.id.iv_cover),
                    course.coverPicInfo,
                    R.mipmap.ic_placeholder,
                    R.mipmap.ic_placeholder
                )
        }

    }

}
