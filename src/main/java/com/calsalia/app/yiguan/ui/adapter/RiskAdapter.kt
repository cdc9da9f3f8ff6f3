/*
 * Binds each MessageDetailBean in the warning list by copying its title, content and creation time
 * into three text views; no child clicks are registered and every row is bound the same way.
 */
package com.calsalia.app.yiguan.ui.adapter

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 类：RiskAdapter
 * 描述：预警列表
 */
class RiskAdapter(layoutResId: Int, data: MutableList<MessageDetailBean>? = null) :
    BaseQuickAdapter<MessageDetailBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: MessageDetailBean) {
        holder.setText(R.id.tv_project, item.title)
        holder.setText(R.id.tv_risk, item.content)
        holder.setText(R.id.tv_time, item.createTime)

    }
}
