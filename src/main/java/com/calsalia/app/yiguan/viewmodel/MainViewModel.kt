/*
 * Holds the main screen's shared signals and network calls: user info, unread count, invitation
 * info, answering an invitation and token refresh, each run through rxHttpRequest. Accepting an
 * invitation that returns a token saves the new tokens and posts notifyChildFragmentRefresh, which
 * child pages such as HomeFragment observe to reload. notifyRefresh is posted after any answered
 * invitation. Every call sets its own onError, so no failure here reaches a page's showError or
 * showEmpty handling.
 */
package com.calsalia.app.yiguan.viewmodel

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.InvitationInfoBean
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity
import com.calsalia.app.yiguan.utils.Constants
import com.calsalia.app.yiguan.utils.saveToken
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.appContext
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest
import rxhttp.wrapper.exception.ParseException

/**
 * 首页（底部导航）ViewModel：用户信息、未读消息数、邀请处理、token 刷新，并通知各子页面刷新
 */
class MainViewModel : BaseViewModel() {

    // 通知子 fragment 刷新，值为时间戳
    val notifyChildFragmentRefresh = MutableLiveData<String>()

    // 通知首页重新加载用户信息与邀请信息
    val notifyRefresh = MutableLiveData<String>()

    val unReadMsgCount = MutableLiveData<Int>()

    val invitationInfo = MutableLiveData<InvitationInfoBean?>()

    /**
     * Keeps only the real name from the response, written to the default MMKV store under
     * real_name; nothing is posted to the UI.
     */
    fun getCurrentUserInfo() {
        rxHttpRequest {
            onRequest = {
                val userInfo = UserRepository.getCurrentUserInfo().await()
                mmkv.encode("real_name", userInfo.realName)
            }
            // A non-null empty handler stops rxHttpRequest from posting the failure to
            // loadingChange, so the page shows no toast or error layout.
            onError = {}
        }
    }

    /**
     * The value is set directly inside the request because viewModelScope runs on the main
     * dispatcher.
     */
    fun getUnreadMsgCount() {
        rxHttpRequest {
            onRequest = {
                unReadMsgCount.value = UserRepository.getUnReadMsgCount().await()
            }
            onError = {}
        }
    }

    fun getInvitationInfo() {
        rxHttpRequest {
            onRequest = {
                invitationInfo.value = UserRepository.getInvitationInfo().await()
            }
            onError = {}
        }
    }

    /**
     * 接受邀请后切换到新的租户角色：保存新 token 并通知各页面刷新
     */
    fun dealWithInvitation(id: Int, accept: Boolean) {
        rxHttpRequest {
            onRequest = {
                val user = UserRepository.acceptOrRejectedInvitation(id, accept).await()
                if (accept && !TextUtils.isEmpty(user.accessToken)) {
                    // Only an accepted invitation that returned a non-empty access token switches
                    // the stored tokens; a rejection or an empty token goes straight to
                    // notifyRefresh.
                    saveToken(user.accessToken, user.refreshToken)
                    LoginBlock.refreshUserToken(user)
                    // The value is the current time in milliseconds as a string.
                    notifyChildFragmentRefresh.value = System.currentTimeMillis().toString()
                }
                notifyRefresh.value = System.currentTimeMillis().toString()
            }
            onError = {}
        }
    }

    /**
     * Trades the given refresh token for a new user; LoginBlock is updated before the tokens are
     * stored.
     */
    fun refreshToken(refreshToken: String) {
        rxHttpRequest {
            onRequest = {
                val user = UserRepository.refreshToken(refreshToken).await()
                LoginBlock.refreshUserToken(user)
                saveToken(user.accessToken, user.refreshToken)
            }
            // 刷新被拒（登录已失效）时回到登录页；网络异常时保持当前页面
            onError = {
                if (it is ParseException) {
                    // NEW_TASK is required to start an activity from the application context, and
                    // CLEAR_TASK drops the existing back stack; any other exception type leaves
                    // the current screen as it is.
                    appContext.startActivity(Intent(appContext, LoginByAuthCodeActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            }
            // 0 is LoadingType.LOADING_NULL, so neither a dialog nor the loading layout is shown.
            loadingType = 0
            requestCode = Constants.REFRESH_TOKEN_CODE
        }
    }
}
