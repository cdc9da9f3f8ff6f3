/*
 * Binds ProjectInfo into banner pages: a label icon, the project name and a circular progress bar.
 * The bar animates from the percent it already shows to the project's rate, so a reused page moves
 * from its old value to the new one.
 */
package com.calsalia.app.yiguan.ui.adapter

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ProjectInfo
import com.calsalia.common.view.CirclePercentBar

import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import kotlin.math.abs

/**
 *描述：首页风险项目适配器
 */
class HomeRiskBannerAdapter : BaseBannerAdapter<ProjectInfo>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.adapter_item_risk_banner
    }

    override fun bindData(holder: BaseViewHolder<ProjectInfo>, data: ProjectInfo?, position: Int, itemCount: Int) {
        val ivProjectLabel = holder.findViewById(R.id.iv_project_label) as ImageView
        val tvProjectTitle = holder.findViewById(R.id.tv_project_title) as TextView
        val cpProjectRate = holder.findViewById(R.id.cp_project_rate) as CirclePercentBar
        // With null data nothing is bound and the page keeps its previous views.
        if (null != data) {
            // Only label value 1 shows the icon; INVISIBLE keeps its space so the title does not
            // shift.
            if (data.projectLabel == 1) {
                ivProjectLabel.visibility = View.VISIBLE
            } else {
                ivProjectLabel.visibility = View.INVISIBLE
            }
            tvProjectTitle.text = data.projectName
            var end = data.asdeviateConstructionPeriodRate
            // The target is capped at 100 because the bar shows a percentage.
            if (end > 100) {
                end = 100
            }
            val decelerateInterpolator: DecelerateInterpolator = DecelerateInterpolator()
            val percent = cpProjectRate.percent
            // Starting from the current percent means a bar at 30 with a target of 80 animates 30
            // to 80.
            val valueAnimator: ValueAnimator = ValueAnimator.ofInt(percent, end)
            // The duration is 10 ms per point: 30 to 80 takes 500 ms, and equal values take 0 ms.
            valueAnimator.setDuration(
                (abs(
                    cpProjectRate.percent - end
                ) * 10).toLong()
            )
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    // Each frame hands the animator and a "%" suffix to the bar.
                    cpProjectRate.updatePercent("%", animation)
                }
            })
            valueAnimator.interpolator = decelerateInterpolator
            valueAnimator.start()
        }
    }
}
