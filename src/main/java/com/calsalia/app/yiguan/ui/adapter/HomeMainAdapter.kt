/*
 * Builds the home feed as a multi-type list. The constructor registers one item provider per
 * section, most of them given the activity. getItemType reads each row's itemType so the base
 * adapter can pick the matching provider. Rows are supplied by HomeFragmentViewModel as
 * HomeItemViewModel entries.
 */
package com.calsalia.app.yiguan.ui.adapter

import androidx.appcompat.app.AppCompatActivity
import com.calsalia.app.yiguan.ui.provider.HomeBannerItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeBottomItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeCompanyAuthProvider
import com.calsalia.app.yiguan.ui.provider.HomeFindMoreItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeHeadItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeHeadVisitItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeProjectBoardItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeRankItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeStaredProjectItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeTimeSpaceItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeWorkPlatformItemProvider
import com.calsalia.app.yiguan.ui.provider.HomeZhiPaiItemProvider
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.widget.adapter.base.BaseProviderMultiAdapter

class HomeMainAdapter( mActivity : AppCompatActivity) : BaseProviderMultiAdapter() {

    init{
        addItemProvider( HomeHeadVisitItemProvider(mActivity) )//顶部游客浏览
        addItemProvider( HomeCompanyAuthProvider(mActivity) ) //顶部公司认证

        addItemProvider( HomeTimeSpaceItemProvider(mActivity) )

        addItemProvider( HomeZhiPaiItemProvider(mActivity) )

        addItemProvider( HomeHeadItemProvider(mActivity) )

        addItemProvider( HomeWorkPlatformItemProvider() )

        addItemProvider(HomeBannerItemProvider(mActivity) )//顶部banner部分

        addItemProvider(HomeProjectBoardItemProvider (mActivity))//项目看板

        addItemProvider((HomeStaredProjectItemProvider(mActivity)))//收藏项目div层

        addItemProvider(HomeRankItemProvider())//排名
        addItemProvider(HomeFindMoreItemProvider())//找更多

        addItemProvider(HomeBottomItemProvider())
    }

    override fun getItemType(data: MutableList<*>, position: Int): Int {

        // An unchecked cast: every element of data must be a HomeItemViewModel, or binding throws
        // ClassCastException.
        val isHomeItemViewModel= data.get(position) as HomeFragmentViewModel.HomeItemViewModel

        return isHomeItemViewModel.itemType

    }

}
