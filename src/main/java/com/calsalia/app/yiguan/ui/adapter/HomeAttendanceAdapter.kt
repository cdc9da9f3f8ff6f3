/*
 * Renders a ranked list of TopRank rows. The first three positions get medal icons and the rest
 * show a numeric rank. setType picks the unit label shown on every row.
 */
package com.calsalia.app.yiguan.ui.adapter

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.TopRank
import com.calsalia.library.baselib.ext.getStringExt
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

class HomeAttendanceAdapter(
    layoutResId: Int,
    data: MutableList<TopRank>? = null
) : BaseQuickAdapter<TopRank, BaseViewHolder>(layoutResId, data) {

    /**
     * 0 selects the attendance ratio label, and any other value selects the work hours label.
     * setType does not notify the adapter, so rows already bound keep their old label until they
     * are rebound.
     */
    private var mType = 0

    fun setType(type: Int) {
        mType = type
    }

    override fun convert(holder: BaseViewHolder, item: TopRank) {
        // Rank comes from the adapter position, not from the item. For example, position 3 shows
        // "4", while positions 0, 1 and 2 show gold, silver and bronze.
        if (holder.adapterPosition > 2) {
            holder.setVisible(R.id.tv_position, true)
            holder.setVisible(R.id.iv_Rank, false)
            holder.setText(R.id.tv_position, (holder.adapterPosition + 1).toString())
        } else {
            holder.setVisible(R.id.tv_position, false)
            holder.setVisible(R.id.iv_Rank, true)
            when (holder.adapterPosition) {
                0 -> holder.setImageResource(R.id.iv_Rank, R.mipmap.icon_gold)
                1 -> holder.setImageResource(R.id.iv_Rank, R.mipmap.icon_silver)
                2 -> holder.setImageResource(R.id.iv_Rank, R.mipmap.icon_bronze)
            }
        }
        holder.setText(R.id.tv_project, item.name)
        holder.setText(R.id.tv_attendance_rate, item.rate)
        if (mType == 0) {
            holder.setText(R.id.tv_unit, getStringExt(R.string.attendance_ratio))
        } else {
            holder.setText(R.id.tv_unit, getStringExt(R.string.work_hours_ratio))
        }
    }

}
