package com.calsalia.app.yiguan.ui.provider

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.viewmodel.HomeFragmentViewModel.HomeItemViewModel
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

import com.toolkit.core.analytics.track.EventTracker

/**
 * 首页 我的工作台
 */
class HomeWorkPlatformItemProvider : BaseItemProvider<HomeItemViewModel>() {
    override fun getItemViewType(): Int {
        return itemType
    }

    override fun getLayoutId(): Int {
        return layoutResId
    }

    private val itemType = 2

    private val layoutResId = R.layout.adapter_item_home_work_platform

    override fun convert(helper: BaseViewHolder, item: HomeItemViewModel) {
        // A badge is 16dp wide for counts up to 9 and 24dp for 10 or more. For example, 7 gives
        // 16dp, while 42 and 150 both give 24dp.
        var waitCountWidth = 16f
        if ((item.workPlatForm?.todoTaskNum?:0)>9){
            waitCountWidth = 24f
        }
        var warningCountWidth = 16f
        if ((item.workPlatForm?.messageNum?:0)>9){
            warningCountWidth = 24f
        }
        // The width is converted to pixels and the params are assigned back to the view, so the
        // new width takes effect at the next layout pass.
        var params: ViewGroup.LayoutParams = (helper.getView(R.id.tv_work_wait_count) as AppCompatTextView).layoutParams
        params.width = dp2px(waitCountWidth)
        (helper.getView(R.id.tv_work_wait_count) as AppCompatTextView).layoutParams = params

         // The same variable is reused, but it is reloaded from the warning badge, so the two
         // widths stay independent.
         params = (helper.getView(R.id.tv_work_warning_count) as AppCompatTextView).layoutParams
        params.width = dp2px(warningCountWidth)
        (helper.getView(R.id.tv_work_warning_count) as AppCompatTextView).layoutParams = params
        // Any count above 0 gets the red background; a count of 0, or a null one, gets the other
        // shape.
        if ((item.workPlatForm?.todoTaskNum?:0)>0){
            (helper.getView(R.id.tv_work_wait_count) as AppCompatTextView).setBackgroundResource(
                R.drawable.shape_8_item_red_bg)
        }else{
            (helper.getView(R.id.tv_work_wait_count) as AppCompatTextView).setBackgroundResource(
                R.drawable.shape_8_item_c1_bg)
        }
        if ((item.workPlatForm?.messageNum?:0)>0){
            (helper.getView(R.id.tv_work_warning_count) as AppCompatTextView).setBackgroundResource(
                R.drawable.shape_8_item_red_bg)
        }else{
            (helper.getView(R.id.tv_work_warning_count) as AppCompatTextView).setBackgroundResource(
                R.drawable.shape_8_item_c1_bg)
        }
        // Counts above 99 show "99+". For example, 100 gives "99+", 99 gives "99" and null gives
        // "0".
        if ((item.workPlatForm?.todoTaskNum?:0)>99){
            helper.setText(R.id.tv_work_wait_count,"99+")
        }else{
            helper.setText(R.id.tv_work_wait_count,"${item.workPlatForm?.todoTaskNum?:0}")
        }
        if ((item.workPlatForm?.messageNum?:0)>99){
            helper.setText(R.id.tv_work_warning_count,"99+")
        }else{
            helper.setText(R.id.tv_work_warning_count,"${item.workPlatForm?.messageNum?:0}")
        }
        (helper.getView(R.id.tv_voice_play) as TextView).setOnClickListener {
            // This listener only logs an event and takes no other action.
            EventTracker.onEvent("Click_Language_Broadcasts_20211105")
        }
        (helper.getView(R.id.ll_work_wait) as LinearLayout).setOnClickListener {
            EventTracker.onEvent("Click_ToDo_Button_20211105")
            // messageSelected and the posted switchTabEvent value are kept equal (0 here, 1 for
            // the warning row). postValue delivers on the main thread after this handler returns.
            MainActivity.messageSelected = 0
            MainActivity.start(context,3)
            eventViewModel.switchTabEvent.postValue(0)
        }
        (helper.getView(R.id.ll_work_warning) as LinearLayout).setOnClickListener {
            EventTracker.onEvent("Click_Risk_Alarm_Button_20211105")
            MainActivity.messageSelected = 1
            MainActivity.start(context,3)
            eventViewModel.switchTabEvent.postValue(1)
        }
    }
}
