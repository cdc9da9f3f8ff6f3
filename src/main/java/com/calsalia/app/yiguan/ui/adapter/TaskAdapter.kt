/*
 * Binds MessageDetailBean rows for the task list: the date, the HTML content rendered as styled
 * text, the project name taken from extMap, and an operation area whose two buttons come from
 * extCfg. Rows with fewer than two extCfg entries hide the buttons, show the handling status and
 * grey their text. Otherwise entry 0 drives the ignore button and entry 1 drives the deal button.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.os.Build
import android.text.Html
import android.widget.TextView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 类：TaskAdapter
 * 描述：任务列表
 */

class TaskAdapter(layoutResId: Int, data: MutableList<MessageDetailBean>? = null) :
    BaseQuickAdapter<MessageDetailBean, BaseViewHolder>(layoutResId, data) {

    init {
        // Both buttons are registered so the base adapter reports taps on them as child clicks.
        addChildClickViewIds(R.id.tv_ignore)
        addChildClickViewIds(R.id.tv_deal)

    }

    override fun convert(holder: BaseViewHolder, item: MessageDetailBean) {
        holder.setText(R.id.tv_date, item.createTime)
        // API 24 and above use the overload that takes FROM_HTML_MODE_LEGACY; older releases use
        // the single-argument fromHtml.
        holder.setText(
            R.id.tv_content,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                item.content,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(item.content)
        )
        // A null extMap or a missing key leaves the text null.
        holder.setText(R.id.tv_project_name, item.extMap?.get("项目名称"))
        //extCfg无值或不足两组数据时，隐藏操作区并显示处理状态
        if (item.extCfg == null || (item.extCfg != null && item.extCfg!!.size <= 1)) {
            holder.setGone(R.id.cl_operate_view, true)
            holder.setVisible(R.id.tv_deal_status, true)
            holder.setTextColorRes(
                R.id.tv_date,
                R.color.color_ADADAD
            )
            holder.setTextColorRes(
                R.id.tv_project,
                R.color.color_ADADAD
            )
            holder.setTextColorRes(
                R.id.tv_project_name,
                R.color.color_ADADAD
            )
        } else {
            holder.setVisible(R.id.cl_operate_view, true)
            holder.setVisible(R.id.tv_deal_status, false)
            holder.setText(R.id.tv_ignore, item.extCfg?.get(0)?.name)
            //设置null而非空字符串
            holder.setText(R.id.tv_deal, item.extCfg?.get(1)?.name)
            // A null or false enable disables the ignore button and greys it; only true enables it
            // with dark text.
            if (item.extCfg?.get(0)?.enable != null && item.extCfg?.get(0)?.enable == true) {
                holder.getView<TextView>(R.id.tv_ignore).isEnabled = true
                holder.setTextColorRes(
                    R.id.tv_ignore,
                    R.color.color_323232
                )
            } else {
                holder.getView<TextView>(R.id.tv_ignore).isEnabled = false
                holder.setTextColorRes(
                    R.id.tv_ignore,
                    R.color.color_ADADAD
                )
            }
            // The deal button is enabled only when entry 1's enable is true; its text color is not
            // changed here.
            holder.getView<TextView>(R.id.tv_deal).isEnabled = item.extCfg?.get(1)?.enable != null && item.extCfg?.get(1)?.enable == true
            holder.setTextColorRes(
                R.id.tv_date,
                R.color.color_6F6F6F
            )
            holder.setTextColorRes(
                R.id.tv_project,
                R.color.color_6F6F6F
            )
            holder.setTextColorRes(
                R.id.tv_project_name,
                R.color.color_323232
            )
        }
    }

}
