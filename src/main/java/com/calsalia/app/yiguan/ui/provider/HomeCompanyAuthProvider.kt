/*
 * Provides the home list's enterprise-certification card, view type 8. Tapping its button first
 * records a tracking event and then opens EnterPriseAuthActivity through the activity passed into
 * the constructor.
 */
package com.calsalia.app.yiguan.ui.provider

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.library.core.util.track.TrackUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.ui.activity.EnterPriseAuthActivity
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * description : 首页企业认证卡片
 */
class HomeCompanyAuthProvider(var mActivity: AppCompatActivity) :
    BaseItemProvider<HomeFragmentViewModel.HomeItemViewModel>() {

    override val itemViewType: Int
        get() = 8
    override val layoutId: Int
        get() = R.layout.adapter_item_home_company_auth

    /**
     * The listener is set again on every bind. setOnClickListener replaces any earlier one, so a
     * recycled holder ends up with one listener, not several.
     */
    override fun convert(helper: BaseViewHolder, item: HomeFragmentViewModel.HomeItemViewModel) {
        val tvCompanyAuth = helper.getView<TextView>(R.id.tv_company_auth)
        tvCompanyAuth.setOnClickListener {
            TrackUtils.onEvent("Click_Enterprise_Certification_Button_20211105")
            mActivity.toStartActivity(EnterPriseAuthActivity::class.java)
        }
    }

}
