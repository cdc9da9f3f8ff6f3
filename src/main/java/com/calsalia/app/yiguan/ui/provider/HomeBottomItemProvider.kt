/*
 * Provides the home list's footer row, view type 12, using adapter_item_home_footer. Its convert
 * binds nothing, so the layout always appears unchanged regardless of the item.
 */
package com.calsalia.app.yiguan.ui.provider

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

class HomeBottomItemProvider : BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    override val itemViewType: Int
        get() = 12
    override val layoutId: Int
        get() = R.layout.adapter_item_home_footer

    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {

    }

}
