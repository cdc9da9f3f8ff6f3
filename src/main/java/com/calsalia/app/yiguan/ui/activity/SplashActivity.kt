/*
 * Splash screen that decides where a launch goes. If the stored privacy flag is set, it requests
 * app config and tries to refresh the stored token. The view model's response LiveData then sends
 * the user to the home screen or the login screen. beforeOnCreate drops an extra launcher start on
 * a task that already has a root. Both jump helpers finish this activity, so it never stays on the
 * back stack.
 */
package com.calsalia.app.yiguan.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Observer
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.viewmodel.SplashViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.toStartActivity
import app.bridge.SingletonState

/**
 * 闪屏页
 */
class SplashActivity(private val layoutId: Int = R.layout.activity_splash) :
    BaseVmActivity<SplashViewModel>() {

    //跳转登录页面
    private fun jumpToLoginPage() {
        eventViewModel.jPushRegisterOrLogout(false)
        toStartActivity(this@SplashActivity, LoginByAuthCodeActivity::class.java)
        finish()
    }

    //跳转首页
    private fun jumpToHomePage() {
        toStartActivity(this@SplashActivity, MainActivity::class.java)
        finish()
    }

    //首次刷新token
    private fun refreshToken() {
        // A missing key decodes as an empty string, and that sends the user straight to login
        // without calling the view model.
        val refreshToken = getMmkv().decodeString("user_refresh_token", "")
        if (StringUtils.isNotEmpty(refreshToken)) {
            // No navigation happens here; the outcome arrives later through mViewModel.response,
            // which initObserver watches.
            mViewModel.refreshToken(refreshToken)
        } else {
            jumpToLoginPage()
        }
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        //如果非根Activity跳转过来，就finsh当前页面
        if (!isTaskRoot) {
            intent.run {
                val action = action
                if (hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }
    }

    /**
     * Every constructor parameter has a default, so Kotlin generates the no-arg constructor
     * Android needs, and the default layout is the one used.
     */
    override fun getLayoutId(): Int = layoutId

    override fun showToolBar(): Boolean = false

    /**
     * Without privacy consent, no config request or token check is made and the user goes to
     * login.
     */
    override fun initData() {
        //获取用户是否同意隐私协议
        if (getMmkv().decodeBool("is_show_privacy", false)) {
            //获取应用配置信息
            eventViewModel.getAppConfigInfo()
            refreshToken()
        } else {
            //去登陆页面
            jumpToLoginPage()
        }
        // Set after whichever route was taken, including the login route.
        SingletonState.getInstance().enabled = true
    }

    override fun initObserver() {

        /**
         * 刷新Token
         */
        mViewModel.response.observe(this, Observer {
            // A true response is not enough on its own; LoginBlock.isLogin must also hold,
            // otherwise the login page is shown.
            if (it) {
                if (LoginBlock.isLogin) {
                    //去首页
                    jumpToHomePage()
                } else {
                    //去登陆页面
                    jumpToLoginPage()
                }
            }else{
                //去登陆页面
                jumpToLoginPage()
            }
        })

    }

    override fun initListener() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
