/*
 * Shows projects as a single-choice list that can load further pages. The chosen project is kept
 * as an id, and each row's selected flag is recomputed from that id every time the row is bound,
 * so the id decides what looks selected. Tapping an unselected row moves the id to it and redraws
 * every row.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

import com.calsalia.library.widget.adapter.base.module.LoadMoreModule

class ProjectListAdapter(data: MutableList<AssociatedProjectInfo>) :
    BaseQuickAdapter<AssociatedProjectInfo, BaseViewHolder>(R.layout.adapter_item_project_select, data), LoadMoreModule {
    private var mProjectId: String? = null

    fun setProjectId(projectId: String?) {
        mProjectId = projectId;
    }

    override fun convert(holder: BaseViewHolder, item: AssociatedProjectInfo) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title_id)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        tvTitle.text = item.name
        // Overwrites the item's flag on every bind, so a flag set elsewhere without changing
        // mProjectId is lost on the next redraw.
        item.isSelected = TextUtils.equals(mProjectId, item.id)
        if (item.isSelected) {
            ivSelect.visibility = View.VISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_5587F0))
            tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so the row layout stays the same
            // whether or not it is chosen.
            ivSelect.visibility = View.INVISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_323232))
            tvTitle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        holder.getView<ConstraintLayout>(R.id.ll_item).setOnClickListener {
            // Tapping the row that is already selected does nothing.
            if (!item.isSelected) {
                // Walks the whole list so that only rows whose id equals the tapped id stay
                // selected; if several match, mProjectId ends on the last one.
                for (info in data) {
                    info.isSelected = TextUtils.equals(info.id, item.id)
                    if (info.isSelected) {
                        mProjectId = info.id
                    }
                }
                // A full redraw is needed because the previously selected row must also lose its
                // highlight.
                notifyDataSetChanged()
            }
        }
    }

}
