/*
 * Binds RoleItemBean rows into a role name text and a checkbox that mirrors the item's selected
 * flag on every bind.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.widget.CheckBox
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 类：RoleAdapter
 * 描述：角色列表
 */
class RoleAdapter(layoutResId: Int, data: MutableList<RoleItemBean>? = null) :
    BaseQuickAdapter<RoleItemBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: RoleItemBean) {
        // A non-empty tenantName is put in front, so tenant "A" with role "Admin" reads "A-Admin";
        // otherwise only roleName is shown.
        holder.setText(R.id.tv_role_name,if (StringUtils.isNotEmpty(item.tenantName)) item.tenantName+"-"+item.roleName else item.roleName)
        val checkBox = holder.getView<CheckBox>(R.id.cb_select_role)
        checkBox.isChecked = item.selected
    }
}
