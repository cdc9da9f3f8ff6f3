/*
 * Shows each notice as a row with its content and creation time, bound as plain text.
 */
package com.calsalia.app.yiguan.ui.adapter

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 *描述：公告适配器
 */
class NoticeAdapter(layoutResId: Int, data: MutableList<MessageDetailBean>? = null) :
    BaseQuickAdapter<MessageDetailBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Both fields are set on every bind, so a recycled row keeps nothing from its previous notice.
     */
    override fun convert(holder: BaseViewHolder, item: MessageDetailBean) {
        holder.setText(R.id.tv_notice, item.content)
        holder.setText(R.id.tv_time, item.createTime)
    }
}
