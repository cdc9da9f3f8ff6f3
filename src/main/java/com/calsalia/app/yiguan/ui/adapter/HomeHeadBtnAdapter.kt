/*
 * Lays out the top menu buttons from AppMenuDTOS entries. Each button has a name and a picture
 * loaded by Glide, and is sized so that four fit across the screen.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsalia.app.maia.base.util.ScreenUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.AppMenuDTOS
import com.calsalia.library.baselib.ext.dp2px
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.Glide

/**
 * 工作台界面顶部按钮
 */
class HomeHeadBtnAdapter(
    var mActivity: AppCompatActivity,
    layoutResId: Int, data: MutableList<AppMenuDTOS>? = null
) : BaseQuickAdapter<AppMenuDTOS, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: AppMenuDTOS) {

        val mScreenWidth = ScreenUtils.getScreenWidth()
        //适用于动态设置某个view宽高
        val clHeadBtn: ConstraintLayout = holder.getView(R.id.cl_bg)
        //重新设置宽高属性
        val imgParams = clHeadBtn.layoutParams
        // Example: on a 1080 px screen at density 3, 48dp is 144 px, so (1080 - 144) / 4 = 234 px
        // per button. Integer division drops any remainder.
        imgParams.width = (mScreenWidth - dp2px(48f)) / 4
        clHeadBtn.layoutParams = imgParams

        holder.setText(R.id.tv_btn, item.name)
        // Glide is tied to the activity, so loads follow its lifecycle; the bundled home_head_btn
        // image shows until pictureUrl loads.
        Glide.with(mActivity)
            .load(item.pictureUrl)
            .placeholder(R.mipmap.home_head_btn)
            .into(holder.getView(R.id.iv_btn) as ImageView)

    }

}
