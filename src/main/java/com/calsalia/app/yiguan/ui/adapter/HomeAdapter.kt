/*
 * Binds each home entry to a list row, putting its name in the title and its picture in the image
 * view. The picture comes from a local resource when no URL is given.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.widget.ImageView

import com.calsalia.app.maia.webkit.util.ImageLoaderUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.HomeItemBean
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

class HomeAdapter(layoutResId: Int, data: MutableList<HomeItemBean>? = null) :
    BaseQuickAdapter<HomeItemBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: HomeItemBean) {
        holder.setText(R.id.tv_title_id, item.name)
        // Only a null URL falls back to the resource id; an empty but non-null URL still takes the
        // URL branch.
        if (item.pictureUrl == null) {
            ImageLoaderUtils.getInstance(context).displayImage(holder.getView<ImageView>(R.id.iv_picture_id), item.resourceId)
        } else {
            ImageLoaderUtils.getInstance(context).displayImage(holder.getView<ImageView>(R.id.iv_picture_id), item.pictureUrl)
        }
    }
}
