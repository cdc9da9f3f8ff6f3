/*
 * Binds YiguanPublicity entries into home banner pages with a title, a description, a picture and
 * a click target. The picture comes from the imageInfo URL, or else from one of three bundled
 * images chosen by page position. A click opens a WeChat mini program when miniAppId is set, or
 * else an H5 page with a token added to its URL. The activity passed in is used for both kinds of
 * launch.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.YiguanPublicity
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.utils.startWechatApp
import com.calsalia.library.baselib.ext.jumpH5Page

import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 *描述：首页时空里轮播图
 */
class HomeTimeSpaceBannerAdapter(
    var mActivity: AppCompatActivity
) : BaseBannerAdapter<YiguanPublicity>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.adapter_item_home_time_space_banner
    }

    override fun bindData(holder: BaseViewHolder<YiguanPublicity>, data: YiguanPublicity?, position: Int, itemCount: Int) {
        val tvTitle = holder.findViewById(R.id.tv_title) as TextView
        val tvSubTitle = holder.findViewById(R.id.tv_sub_title) as TextView
        val ivHomeTimeSpacePic = holder.findViewById(R.id.iv_home_time_space_pic) as SimpleDraweeView
        tvTitle.text = (data?.title)
        tvSubTitle.text = data?.description
        // Null data and a null imageInfo both become "", which falls through to the bundled
        // images.
        var cover = data?.imageInfo ?: ""

        if ("" != cover) {
            ivHomeTimeSpacePic.setImageURI(cover)
        } else {
            // Position 0 uses banner_1, position 1 uses banner_2, and position 2 and above use
            // banner_3.
            when (position) {
                0 -> {
                    ivHomeTimeSpacePic.setActualImageResource(R.mipmap.ic_home_time_space_banner_1)
                }
                1 -> {
                    ivHomeTimeSpacePic.setActualImageResource(R.mipmap.ic_home_time_space_banner_2)
                }
                else -> {
                    ivHomeTimeSpacePic.setActualImageResource(R.mipmap.ic_home_time_space_banner_3)
                }
            }
        }
        // The listener is reset on every bind, so it captures this page's data.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var miniAppId = data?.miniAppId ?: ""
                var path = data?.path ?: ""
                var jumpUrl = data?.jumpUrl ?: ""
                // isInnerUrl defaults to true when data or the field is missing.
                var isInnerUrl = data?.isInnerUrl ?: true
                // miniAppId wins when both targets are set; when both are empty the click does
                // nothing.
                when {
                    "" != miniAppId -> {
                        startWechatApp(mActivity, miniAppId, path)
                    }
                    "" != jumpUrl -> {
                        jumpH5Page(
                            mActivity,
                            getTokenUrl(jumpUrl),
                            isInnerUrl
                        )
                    }
                }
            }

        })
    }

}
