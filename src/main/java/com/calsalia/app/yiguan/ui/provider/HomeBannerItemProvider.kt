/*
 * Draws the home-list banner row, view type 4, as a non-looping BannerViewPager of BannerBean
 * pages. Each pager is set up once, when its view holder is created: adapter, activity lifecycle
 * observer, click routing, indicator margin, then create(). After that, convert only pushes
 * item.bannerList into the holder's pager. A tapped page opens a WeChat mini program when its
 * miniAppId is non-empty; otherwise it opens an H5 page at its token URL.
 */
package com.calsalia.app.yiguan.ui.provider

import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.calsalia.app.maia.core.util.StringUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.BannerBean
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.utils.startWechatApp
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder as BannerViewHolder

/**
 * description : 首页 banner 广告位
 */
class HomeBannerItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    override val itemViewType: Int
        get() = 4
    override val layoutId: Int
        get() = R.layout.adapter_item_home_banner

    /**
     * Reassigned on every onCreateViewHolder, so it refers to the newest holder's pager; convert
     * reads the pager from the holder instead.
     */
    lateinit var mViewPager: BannerViewPager<BannerBean>

    @RequiresApi(21)
    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        helper.getView<BannerViewPager<BannerBean>>(R.id.banner).refreshData(item.bannerList)
    }

    @RequiresApi(21)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        mViewPager = viewHolder.getView(R.id.banner)
        mViewPager.apply {
            setAdapter(BannerAdapter())
            // Lets the pager receive the hosting activity's lifecycle events.
            mActivity.lifecycle.addObserver(mViewPager)
            setOnPageClickListener { _, position ->
                data[position]?.run {
                    if (StringUtils.isNotEmpty(miniAppId)) {
                        startWechatApp(context, miniAppId, path)
                    } else {
                        // A null isInnerUrl is treated as true.
                        context.jumpH5Page(getTokenUrl(jumpUrl), isInnerUrl ?: true)
                    }
                }
            }
            setIndicatorMargin(0, 0, 0, 6f.dp2px())
            setCanLoop(false)
            // Called after the adapter and all options above are set; page data is supplied later
            // by convert through refreshData.
            create()
        }
        return viewHolder
    }

    inner class BannerAdapter : BaseBannerAdapter<BannerBean>() {

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.adapter_item_home_banner_pager
        }

        override fun bindData(holder: BannerViewHolder<BannerBean>, data: BannerBean?, position: Int, pageSize: Int) {
            val banner = holder.findViewById<View>(R.id.banner_img) as SimpleDraweeView
            // Each page's image is loaded by Fresco's SimpleDraweeView from imageInfo.
            banner.setImageURI(data?.imageInfo)
        }
    }
}
