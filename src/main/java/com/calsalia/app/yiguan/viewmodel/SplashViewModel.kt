/*
 * Refreshes the user's tokens at launch and reports the outcome as a Boolean on response. On
 * success the new user is handed to LoginBlock. Device sign-in runs only once the privacy flag is
 * stored. Non-empty tokens are then persisted to MMKV.
 */
package com.calsalia.app.yiguan.viewmodel

import android.text.TextUtils
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.livedata.BooleanLiveData
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest
import com.calsalia.library.net.interception.logging.util.LogUtils

class SplashViewModel : BaseViewModel() {

    var response = BooleanLiveData()

    private fun deviceSignIn() {
        // Device sign-in through eventViewModel is skipped until is_show_privacy is stored as
        // true, and an absent key counts as false.
        if (mmkv.decodeBool("is_show_privacy", false)) {
            eventViewModel.deviceSign()
        }
    }

    fun refreshToken(refreshToken: String) {
        rxHttpRequest {
            onRequest = {
                val user = UserRepository.refreshToken(refreshToken).await()
                LoginBlock.refreshUserToken(user)
                response.value = true
                deviceSignIn()
                val accessToken = user.accessToken
                if (!TextUtils.isEmpty(accessToken)) {
                    // An empty or null token is not written, so the value already stored under
                    // this key is kept.
                    mmkv.encode("user_access_token", accessToken)
                }
                LogUtils.d("accessToken updated")
                val refreshTokenReal = user.refreshToken
                if (!TextUtils.isEmpty(refreshTokenReal)) {
                    mmkv.encode("user_refresh_token", refreshTokenReal)
                }
                LogUtils.d("refreshToken updated")
            }
            loadingType = 0
            loadingMessage = ""
            requestCode = "100"
            // Any failure in the request block sets response to false, including a failure of the
            // refresh call itself.
            onError = {
                response.value = false
            }
        }
    }

}
