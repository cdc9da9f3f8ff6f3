/*
 * Binds banner pages from ZhipaiPublicity items. The image comes from imageInfo, or from a bundled
 * fallback chosen by position. A click opens a WeChat mini program when miniAppId is set;
 * otherwise it opens an H5 page built from jumpUrl when that is set.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ZhipaiPublicity
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.utils.startWechatApp
import com.calsalia.library.baselib.ext.jumpH5Page
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * 工作台界面banner显示item
 */
class HomeAuctionBannerAdapter(var mActivity: AppCompatActivity) : BaseBannerAdapter<ZhipaiPublicity>() {

    override fun getLayoutId(viewType: Int): Int = R.layout.adapter_item_home_auction_banner

    override fun bindData(holder: BaseViewHolder<ZhipaiPublicity>, data: ZhipaiPublicity?, position: Int, pageCount: Int) {
        val imageView = holder.findViewById<SimpleDraweeView>(R.id.iv_home_auction_pic)
        // A null item also takes this branch, because the safe call yields null. Positions 0 and 1
        // get their own pictures, and every later position reuses the third.
        if (data?.imageInfo.isNullOrEmpty()) {
            when (position) {
                0 -> imageView.setActualImageResource(R.mipmap.ic_home_auction_banner_1)
                1 -> imageView.setActualImageResource(R.mipmap.ic_home_auction_banner_2)
                else -> imageView.setActualImageResource(R.mipmap.ic_home_auction_banner_3)
            }
        } else {
            imageView.setImageURI(data?.imageInfo)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Null fields become empty strings, so the checks below treat missing and empty
                // alike; isInnerUrl defaults to true when absent.
                val tempAppId = data?.miniAppId ?: ""
                val tempPath = data?.path ?: ""
                val tempJumpUrl = data?.jumpUrl ?: ""
                val isInnerUrl = data?.isInnerUrl ?: true
                // miniAppId takes priority over jumpUrl, and when both are empty the click does
                // nothing.
                if ("" != tempAppId) {
                    startWechatApp(
                        mActivity,
                        tempAppId,
                        tempPath
                    )
                } else {
                    if ("" != tempJumpUrl) {
                        mActivity.jumpH5Page(
                            getTokenUrl(tempJumpUrl),
                            isInnerUrl
                        )
                    }
                }
            }
        })
    }

}
