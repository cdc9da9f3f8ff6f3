/*
 * Binds each TeamBean in the team list by showing only its roleName in the tv_role_name text view;
 * no child clicks are registered.
 */
package com.calsalia.app.yiguan.ui.adapter

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.TeamBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 类：TeamAdapter
 * 描述：团队列表
 */
class TeamAdapter(layoutResId: Int, data: MutableList<TeamBean>? = null) :
    BaseQuickAdapter<TeamBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: TeamBean) {
        holder.setText(R.id.tv_role_name, item.roleName)
    }

}
