/*
 * Hands an incoming deep link to the OpenInstall SDK, both on first launch through initView and on
 * an instance that is reused through onNewIntent. It then routes the user once the SDK reports
 * back through wakeUpAdapter. The screen has an empty layout and no toolbar, and wakeUpAdapter
 * finishes it after every redirect, whether or not wake-up data arrived.
 */
package com.calsalia.app.yiguan.ui.activity

import android.content.Intent
import android.os.Bundle

import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.viewmodel.DeepLinkViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.toStartActivity

import app.bridge.SingletonState

class ParseDeepLinkActivity(private val layoutId: Int = R.layout.activity_empty) :
    BaseVmActivity<DeepLinkViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
    }

    override fun initData() {
    }


    override fun initListener() {
    }

    override fun getLayoutId(): Int = layoutId

    override fun showToolBar(): Boolean {
        return false
    }

    private var wakeUpAdapter = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData?) {
            if (appData != null) {
                // When wake-up data is present, a logged-in user whose shared SingletonState is
                // enabled goes to EmptyActivity, and anyone else starts over at SplashActivity.
                if (SingletonState.getInstance().isEnabled && LoginBlock.isLogin) {
                    toStartActivity(mContext, EmptyActivity::class.java)
                } else {
                    val intent = Intent(mContext, SplashActivity::class.java)
                    startActivity(intent)
                }
                finish()
            } else {
                toStartActivity(mContext, EmptyActivity::class.java)
                finish()
            }
        }
    }


}
