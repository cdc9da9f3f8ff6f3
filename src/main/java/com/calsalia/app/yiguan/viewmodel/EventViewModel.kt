/*
 * Holds app-wide one-shot events and starts server calls for app config, device sign-in and
 * sign-out, and push registration and message status. Each request method reads its bean first,
 * then hands an awaited UserRepository call to rxHttpRequest in onRequest. Config results are
 * cached through mmkvSave. Sign-out clears the stored access token before anything is sent.
 */
package com.calsalia.app.yiguan.viewmodel

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.ConfigBean
import com.calsalia.app.yiguan.utils.deviceInfo
import com.calsalia.app.yiguan.utils.pushRegisterBean
import com.calsalia.app.yiguan.utils.updateMessageBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.mmkvSave
import com.calsalia.library.baselib.ext.rxHttpRequest
import com.calsalia.library.baselib.core.livedata.EventLiveData

class EventViewModel : BaseViewModel() {
    /**
     * 登录事件
     */
    val loginEvent = EventLiveData<String>()

    /**
     * 项目切换事件
     */
    val projectEventChangeEvent = EventLiveData<Boolean>()

    /**
     * 切换tab事件
     */
    val switchTabEvent = EventLiveData<Int>()

    /**
     * 获取隐私协议和用户协议
     */
    fun getLocalPrivacy(): List<ConfigBean> {
        // Built locally with no network call, so the order is fixed: user protocol first, privacy
        // policy second.
        val configList = mutableListOf<ConfigBean>()
        configList.add(ConfigBean().apply {
            desc = BaseApplication.instance.getString(R.string.user_protocol)
            value = "https://static.example/html/user.html"
        })
        configList.add(ConfigBean().apply {
            desc = BaseApplication.instance.getString(R.string.user_privacy)
            value = "https://static.example/html/privacy.html"
        })
        return configList
    }

    /**
     * 获取 AppConfig
     */
    fun getAppConfigInfo() {
        rxHttpRequest {
            // If the await throws, neither key is written. On success, the whole bean goes under
            // "app_config_info" and its refresh value goes separately under "web_refresh_key".
            onRequest = {
                val appConfigBean = UserRepository.getAppConfigInfo().await()
                mmkvSave.encode("app_config_info", appConfigBean)
                mmkvSave.encode("web_refresh_key", appConfigBean.refresh)
            }
            loadingType = 0
            loadingMessage = ""
        }
    }

    /**
     * 设备登录
     */
    fun deviceSign() {
        val bean = deviceInfo
        rxHttpRequest {
            onRequest = {
                UserRepository.deviceSignIn(bean).await()
            }
            loadingType = 0
            loadingMessage = ""
            requestCode = "123"
        }
    }

    /**
     * 设备退出登录
     */
    fun deviceLogOut() {
        // The token is cleared before the request starts, so it stays empty even when the sign-in
        // call below fails.
        mmkv.encode("user_access_token", "")
        val bean = deviceInfo
        rxHttpRequest {
            // This is the same deviceSignIn call used by deviceSign. LoginBlock.loginOut runs only
            // if that call returns without throwing.
            onRequest = {
                UserRepository.deviceSignIn(bean).await()
                LoginBlock.loginOut()
            }
            loadingType = 0
            loadingMessage = ""
            requestCode = "123"
        }
    }

    /**
     * 极光注册/注销极光
     */
    fun jPushRegisterOrLogout(isLogin :Boolean){
        // The flag is mapped to a string code: true gives "1" and false gives "2".
        val bean = pushRegisterBean.apply {
            loginStatus = if (isLogin) "1" else "2"
        }
        rxHttpRequest{
            onRequest = {
                UserRepository.jPushRegister(bean).await()
            }
            // The empty handler drops registration failures here.
            onError ={       }
        }
    }

    /**
     * 更新推送消息状态
     */
    fun updatePushMessageStatus(messageId :Int?) {
        val bean = updateMessageBean
        // A null messageId is assigned as is, with no check.
        bean.messagePushId = messageId
        rxHttpRequest {
            onRequest = {
                UserRepository.updatePushMessage(bean).await()
            }
            onError = {}
        }
    }
}
