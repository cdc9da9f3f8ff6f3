/*
 * Shows the screen that follows enterprise authentication. The title bar's back button is hidden,
 * so the user leaves either through the right-side done action, which only closes this screen, or
 * through the back-home view, which opens MainActivity with argument 0 and then closes this one.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle
import android.view.View

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.viewmodel.EnterPriseAuthViewModel
import com.calsalia.library.baselib.base.BaseVmActivity

import core.base.library.widget.titlebar.TitleBarListener
import kotlinx.android.synthetic.main.activity_enterprise_authentication_result.*

class EnterPriseAuthResultActivity(private val layoutId: Int = R.layout.activity_enterprise_authentication_result) :
    BaseVmActivity<EnterPriseAuthViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        mTitleBar.apply {
            titleView.text = resources.getString(R.string.enterprise_authentication)
            rightView.text = resources.getString(R.string.done)
            //设置字体颜色
            rightView.setTextColor(resources.getColor(R.color.color_image_blue))
            // With the left view hidden, the empty onLeftClick handler cannot be reached from the
            // bar.
            leftView.visibility = View.GONE
            setOnTitleBarListener(object : TitleBarListener {
                override fun onLeftClick(view: View?) {

                }

                override fun onRightClick(view: View?) {
                    finish()
                }

                override fun onTitleClick(view: View?) {

                }
            })
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initData() {
    }

    override fun initListener() {
        tv_back_home.setOnClickListener {
            // finish comes after the start call so that this result screen is not left on the back
            // stack under the main screen.
            MainActivity.start(mContext, 0)
            finish()
        }
    }

    override fun showToolBar(): Boolean {
        return true
    }


}
