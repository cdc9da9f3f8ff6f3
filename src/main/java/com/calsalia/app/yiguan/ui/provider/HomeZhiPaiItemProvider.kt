/*
 * Binds the home feed's auction item. The item has a tappable image driven by the item's
 * auctionMap and a non-looping banner of ZhipaiPublicity pages. onCreateViewHolder sets up each
 * holder's banner once and attaches it to the activity lifecycle. convert then fills in the image,
 * its click routing and the banner data on every bind. Tapping the image opens a WeChat mini
 * program when a mini-program id is present, and otherwise opens an H5 page with the access token
 * appended.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ZhipaiPublicity
import com.calsalia.app.yiguan.ui.adapter.HomeAuctionBannerAdapter
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.utils.startWechatApp
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.zhpan.bannerview.BannerViewPager

import com.toolkit.core.analytics.track.EventTracker

class HomeZhiPaiItemProvider(var mActivity:AppCompatActivity): BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    override val itemViewType: Int = 9

    override val layoutId: Int = R.layout.adapter_item_home_auction

    /**
     * Reassigned by every onCreateViewHolder call, so it holds the banner of the most recently
     * created holder; convert looks up the banner from its own holder instead.
     */
    lateinit var mViewPager: BannerViewPager<ZhipaiPublicity>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        mViewPager = baseViewHolder.getView(R.id.banner)
        mViewPager.setAdapter(HomeAuctionBannerAdapter(mActivity))
        mViewPager.setIndicatorMargin(0, 0, 0, dp2px(6f))
        mViewPager.setCanLoop(false)
        mActivity.lifecycle.addObserver(mViewPager)
        // Created here without data; convert supplies the pages by calling create(data) on every
        // bind.
        mViewPager.create()
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {

        val ivZhiPai = helper.getView<SimpleDraweeView>(R.id.iv_zhi_pai)
        val auctionMap = item.auctionMap
        if(null != auctionMap){
            ivZhiPai.setImageURI(auctionMap.imageInfo)
        }else{
            ivZhiPai.setImageURI("")
        }
        // A non-empty miniAppId takes priority over jumpUrl. With both empty, or with no
        // auctionMap, the tap does nothing. isInnerUrl defaults to true when auctionMap is null.
        ivZhiPai.setOnClickListener {
            val miniAppId = auctionMap?.miniAppId ?: ""
            val path = auctionMap?.path ?: ""
            val jumpUrl = auctionMap?.jumpUrl ?: ""
            val innerUrl = auctionMap?.isInnerUrl ?: true
            when {
                "" != miniAppId -> {
                    startWechatApp(context, miniAppId, path)
                }
                "" != jumpUrl -> {
                    jumpH5Page(context, getTokenUrl(jumpUrl), innerUrl)
                }
            }
        }


        // A null or empty auctionBanner falls back to three locally built entries, so create is
        // never handed an empty list.
        val data = when {
            (item.auctionBanner?.size ?: 0) > 0 -> {
                item.auctionBanner
            }
            else -> {
                getAuctionBannerData()
            }
        }
        helper.getView<BannerViewPager<ZhipaiPublicity>>(R.id.banner).create(data)
        helper.itemView.setOnClickListener {
            EventTracker.onEvent("Click_Play_Propaganda_20211105")
        }
    }

    /**
     * 获取竞拍banner
     */
    private fun getAuctionBannerData(): List<ZhipaiPublicity> {
        val auctionList = arrayListOf<ZhipaiPublicity>()
        auctionList.add(ZhipaiPublicity(0, "", "", "", 0, "", "", "", 0,0, "", "", "",true))
        auctionList.add(ZhipaiPublicity(0, "", "", "", 0, "", "", "", 0,0, "", "", "",true))
        auctionList.add(ZhipaiPublicity(0, "", "", "", 0, "", "", "", 0,0, "", "", "",true))
        return auctionList
    }
}
