/*
 * Wraps a ProjectBean as a multi-type list entry whose item type follows the bean's type field.
 */
package com.calsalia.app.yiguan.data.response

import com.calsalia.library.widget.adapter.base.entity.MultiItemEntity

class ProjectBeanType(item: ProjectBean) : MultiItemEntity {
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_BOTTOM = 1
    }

    val data: ProjectBean = item

    override fun getItemType(): Int {
        // Only type 0 is an ordinary item; any other value, such as 2, maps to TYPE_BOTTOM.
        return if (data.type == 0) {
            TYPE_ITEM
        } else {
            TYPE_BOTTOM
        }
    }
}
