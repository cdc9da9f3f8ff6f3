/*
 * Binds followed projects into list rows. Each row gets a Glide-loaded picture, building types
 * joined into one label, a build tag, the title, a milestone line, a schedule rate clamped to
 * 0–100 and today's attendance count. Missing values show "--", while empty optional views are
 * hidden.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ProjectDetailDTO
import com.calsalia.library.baselib.ext.gone
import com.calsalia.library.baselib.ext.inVisible
import com.calsalia.library.baselib.ext.visible
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 *描述：首页关注的项目
 */
class HomeStaredProjectAdapter(layoutResId: Int, data: MutableList<ProjectDetailDTO>?) :
    BaseQuickAdapter<ProjectDetailDTO, BaseViewHolder>(layoutResId, data) {

    /**
     * Prefixes every name with "、" and drops the first character, so ["A","B"] gives "A、B"; null
     * or empty input gives "".
     */
    private fun getLabel(data: List<String>?): String {
        var label = ""
        val buffer = StringBuilder()
        if (data != null && data.isNotEmpty()) {
            for (i in 0 until data.size) {
                buffer.append("、")
                buffer.append(data[i])
            }
            label = buffer.toString()
            label = label.substring(1)
        }
        return label
    }

    override fun convert(holder: BaseViewHolder, item: ProjectDetailDTO) {
        // The placeholder shows until the image loads.
        Glide.with(context).load(item.imageUrl).placeholder(R.mipmap.ic_placeholder).into(
             holder.getView<ImageView>(R.id.iv_picture)
        )
        // A non-null but empty list still shows the view, with empty text.
        if (item.buildingTypeName != null) {
            holder.setText(R.id.tv_project_attr, getLabel(item.buildingTypeName))
            holder.getView<View>(R.id.tv_project_attr).visible()
        } else {
            holder.getView<View>(R.id.tv_project_attr).inVisible()
        }
        // Only projectNature "2" shows the build tag; null is compared as "" and hides it, and
        // gone removes its space.
        if ("2".contentEquals(item.projectNature ?: "")) {
            holder.getView<View>(R.id.tv_label_build).visible()
        } else {
            holder.getView<View>(R.id.tv_label_build).gone()
        }
        holder.setText(R.id.tv_title, item.projectName ?: "")
        // When both milestone fields are empty the text reads "里程碑：-- " with a trailing space;
        // otherwise the present parts are joined by a space.
        if (item.milestoneName.isNullOrEmpty() && item.milestoneDate.isNullOrEmpty()) {
            holder.setText(
                R.id.tv_time,
                "里程碑：--" + (item.milestoneName ?: "") + " " + (item.milestoneDate ?: "")
            )
        } else {
            holder.setText(
                R.id.tv_time,
                "里程碑：" + (item.milestoneName ?: "") + " " + (item.milestoneDate ?: "")
            )
        }
        if (item.scheduleAchievementRate.isNullOrEmpty()) {
            holder.setText(R.id.tv_schedule_value, "--")
        } else {
            // The rate is clamped, so "-5" shows "0%" and "120" shows "100%".
            var value = Integer.parseInt(item.scheduleAchievementRate)
            if (value < 0) {
                value = 0
            }
            if (value > 100) {
                value = 100
            }
            holder.setText(R.id.tv_schedule_value, "$value%")
        }

        // The attendance count is shown as given, or "--" when null or empty.
        if (item.attendancePeopleNumToday.isNullOrEmpty()) {
            holder.setText(R.id.tv_attendance_value, "--")
        } else {
            holder.setText(R.id.tv_attendance_value, item.attendancePeopleNumToday ?: "")
        }
    }

    private fun getStr(str: String?): String {
        return str ?: "-"
    }
}
