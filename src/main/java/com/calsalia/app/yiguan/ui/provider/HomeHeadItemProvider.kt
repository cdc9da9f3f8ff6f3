/*
 * Renders the home header row: a fixed subtitle and a horizontal strip of menu buttons fed from
 * item.btnList. When that list is empty, four placeholder entries fill the strip instead. A tap
 * resolves the entry from item.btnList, picks a destination by the entry's type (mini program,
 * token-wrapped page or plain page), and then records an analytics event chosen by the entry's
 * name.
 */
package com.calsalia.app.yiguan.ui.provider

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.AppMenuDTOS
import com.calsalia.app.yiguan.ui.adapter.HomeHeadBtnAdapter
import com.calsalia.app.yiguan.utils.getTokenUrl
import com.calsalia.app.yiguan.utils.startWechatApp
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.initHorizontal
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.toolkit.core.analytics.track.EventTracker

class HomeHeadItemProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    private val itemType: Int = 1
    private val layoutResId: Int = R.layout.adapter_item_home_head
    /**
     * The adapter is created once per provider from mActivity and reused on every bind, so convert
     * only swaps its list and click listener.
     */
    val homeHeadBtnAdapter =
        HomeHeadBtnAdapter(mActivity, R.layout.adapter_item_home_head_btn, null)

    override fun getItemViewType(): Int = itemType

    override fun getLayoutId(): Int = layoutResId


    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        helper.setText(R.id.tv_home_sub_title, R.string.make_building_manager_easier)
        initHorizontal(helper.getView<RecyclerView>(R.id.recycle_view), homeHeadBtnAdapter)
        // A null list counts as size 0, so null and empty both get placeholders; the same
        // AppMenuDTOS instance is added four times to fill the strip.
        if((item.btnList?.size ?: 0) < 1){
            val btnList = ArrayList<AppMenuDTOS>()
            val menuDTOSItem = AppMenuDTOS()
            (1 .. 4).forEach {
                btnList.add(menuDTOSItem)
            }
            homeHeadBtnAdapter.setList(btnList)
        }else{
            homeHeadBtnAdapter.setList(item.btnList)
        }

        // The position is looked up in item.btnList, not in the adapter's list, so taps on
        // placeholder buttons find nothing and do nothing; getOrNull also skips out-of-range
        // positions.
        homeHeadBtnAdapter.setOnItemClickListener { _, _, position ->
            item.btnList?.let {
                val appMenuDTOS = it.getOrNull(position) ?: return@let
                // A non-empty url overwrites routeUrl on the entry object itself, so the change
                // persists for later taps.
                if (appMenuDTOS.url?.isNotEmpty() == true) {
                    appMenuDTOS.routeUrl = appMenuDTOS.url
                }
                if (appMenuDTOS.type == "miniapp") {
                    // Mini-program entries hand routeUrl and path to startWechatApp without the
                    // emptiness check used for the other types.
                    startWechatApp(context, appMenuDTOS.routeUrl, appMenuDTOS.path)
                } else {
                    // An entry with no target shows a please-wait toast instead of navigating;
                    // only "forward" entries have their URL passed through getTokenUrl.
                    if (TextUtils.isEmpty(appMenuDTOS.routeUrl)) {
                        ToastUtils.show(context, StringUtils.getString(R.string.please_wait))
                    } else {
                        appMenuDTOS.routeUrl?.let { url ->
                            var jumpUrl = url
                            if (appMenuDTOS.type == "forward") {
                                jumpUrl = getTokenUrl(jumpUrl)
                            }
                            jumpH5Page(context, jumpUrl, true)
                        }
                    }
                }
                // analytics event per menu entry
                appMenuDTOS.name?.let {
                    // The event depends only on the entry's name, whichever navigation happened
                    // above; names outside these cases record nothing.
                    when (it) {
                        "排行榜" -> EventTracker.onEvent("Click_Leaderboard_Button_20211105")
                        "优质班组" -> EventTracker.onEvent("Click_BuddyTapButton_20211105")
                        "友工学园" -> {
                            EventTracker.onEvent("Click_Friendly_Kindergarten_Button_20211105")
                        }
                        "友工维保" -> {
                            EventTracker.onEvent("Click_Engineering_Maintenance_20211105")
                        }
                        "我的设备" -> {
                            EventTracker.onEvent("Click_My_Device_20211105")
                        }
                        "自建项目" -> {
                            EventTracker.onEvent("Click_Custom_Project_Button_20211105")
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
