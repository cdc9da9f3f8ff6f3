/*
 * Binds ProjectBean rows for the project list, filling a card with an image loaded by Glide, the
 * title, an audit-status label, the date range, the milestone, the plan achievement rate, today's
 * attendance and the joined business type names. convert only handles view type 0; it calls
 * getProgressStatus to turn the numeric audit status into a label and getLabel to join the type
 * names. Each optional view is set one way or the other on every bind, so a recycled holder never
 * keeps the previous row's visibility or color.
 */
package com.calsalia.app.yiguan.ui.adapter

import com.bumptech.glide.Glide
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ProjectBean
import com.calsalia.library.widget.RoundImageView
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 类：ProjectAdapter
 * 描述：项目列表
 */

class ProjectAdapter(layoutResId: Int, data: MutableList<ProjectBean>? = null) :
    BaseQuickAdapter<ProjectBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Values compared against projectNature; only BUILD_2 shows the build tag.
     */
    object BuildConstants {
        const val BUILD_1 = "1"

        const val BUILD_2 = "2"
    }

    object StatusConstants {
        const val TYPE_1 = "待完善"

        const val TYPE_2 = "待审批"

        const val TYPE_3 = "已审批"

        const val TYPE_4 = "已驳回"

        const val TYPE_5 = "撤回"

        const val TYPE_6 = ""
    }

    /**
     * Maps audit status codes 1 to 5 onto TYPE_1 to TYPE_5; any other code, including 0 or a
     * negative number, gives TYPE_6.
     */
    private fun getProgressStatus(type: Int): String {

        return when (type) {
            1 -> StatusConstants.TYPE_1

            2 -> StatusConstants.TYPE_2

            3 -> StatusConstants.TYPE_3

            4 -> StatusConstants.TYPE_4

            5 -> StatusConstants.TYPE_5
            else -> StatusConstants.TYPE_6

        }
    }
    init {
        // Registers the delete icon so the base adapter reports taps on it as child clicks; the
        // icon is only shown for rows whose canDeleteFlag is true.
        addChildClickViewIds(R.id.iv_rubbish)
    }

    /**
     * Puts a one-character separator before every item and then drops the first character, so
     * ["A", "B"] becomes "、A、B" and then "A、B"; a null or empty list returns an empty string.
     */
    private fun getLabel(data: List<String>?): String {
        var strResult: String
        val strBuilder = StringBuilder()
        strResult = if (data == null || data.size == 0) {
            ""
        } else {
            for (item in data) {
                strBuilder.append("、").append(item)
            }
            strBuilder.toString().substring(1)
        }
        return strResult
    }

    override fun convert(holder: BaseViewHolder, item: ProjectBean) {
        // Rows of any other view type are left as inflated, with nothing bound.
        when (holder.itemViewType) {
            0 -> {
                val ivImage = holder.getView<RoundImageView>(R.id.iv_picture)
                Glide.with(context)
                    .load(item.imageUrl)
                    .placeholder(R.mipmap.ic_placeholder) //默认图片
                    .error(R.mipmap.ic_placeholder) //加载失败图片
                    .into(ivImage)
                holder.setText(R.id.tv_title, item.project)
                holder.setVisible(R.id.tv_label_build, item.projectNature == BuildConstants.BUILD_2)
                //待完善、待审批、已审批、已驳回、撤回
                val status = getProgressStatus(item.projectDraftAuditStatus)
                // A blank status, TYPE_3 and TYPE_5 hide the label; TYPE_1, TYPE_2 and TYPE_4 show
                // their text.
                if (status == "" || status == StatusConstants.TYPE_3 || status == StatusConstants.TYPE_5) {
                    holder.setVisible(R.id.tv_status, false)
                } else {
                    holder.setVisible(R.id.tv_status, true)
                    holder.setText(R.id.tv_status, status)
                }
                // The color is set even when the label is hidden: TYPE_4 gets color_E64A4A and
                // every other status gets color_E17E14.
                if (status == StatusConstants.TYPE_4) {
                    holder.setTextColorRes(
                        R.id.tv_status,
                        R.color.color_E64A4A
                    )
                } else {
                    holder.setTextColorRes(
                        R.id.tv_status,
                        R.color.color_E17E14
                    )
                }
                // canDeleteFlag is nullable, so null counts as false and removes the divider and
                // the delete icon.
                if (item.canDeleteFlag == true) {
                    holder.setVisible(R.id.iv_ver_line, true)
                    holder.setVisible(R.id.iv_rubbish, true)
                } else {
                    holder.setGone(R.id.iv_ver_line, true)
                    holder.setGone(R.id.iv_rubbish, true)
                }
                // Missing ends are filled unevenly: start "01" with no end gives "01--", no start
                // with end "05" gives "-05", and both missing gives "--".
                val time = if (item.startDate == null && item.endDate == null) {
                    "--"
                } else {
                    (item.startDate ?: "") + "-" + (item.endDate ?: "-")
                }
                holder.setText(
                    R.id.tv_time_value,
                    time
                )
                //里程碑名称及日期展示
                val target = if (item.milestoneName == null && item.milestoneDate == null) {
                    "--"
                } else {
                    (item.milestoneName ?: "") + " " + (item.milestoneDate ?: "")
                }
                // Name and date are joined by a space, and a missing part becomes empty, so a date
                // alone is shown with a leading space.
                holder.setText(
                    R.id.tv_target_value,
                    target
                )
                // A rate of 85 is shown as "85%"; null shows "--".
                val schedule: String = if (item.scheduleAchievementRate == null) {
                    "--"
                } else {
                    "${item.scheduleAchievementRate}%"
                }
                //当前计划达成率
                holder.setText(
                    R.id.tv_schedule_value,
                    schedule
                )
                val attendanceToday:String = if (item.attendancePeopleNumToday == null) {
                    "--"
                } else {
                    "${item.attendancePeopleNumToday}"
                }
                holder.setText(
                    R.id.tv_attendance_value,
                    attendanceToday
                )
                // A null list clears the text, and an empty list also ends up as an empty string
                // through getLabel.
                if (item.businessTypeName != null) {
                    holder.setText(
                        R.id.tv_label_bottom,
                        getLabel(item.businessTypeName)
                    )
                } else {
                    holder.setText(
                        R.id.tv_label_bottom,
                        ""
                    )
                }
            }
        }
    }
}
