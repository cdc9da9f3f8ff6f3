/*
 * Loads two values through UserRepository and publishes them as LiveData for observers: a
 * ConfigBean list and a URL string. Each getter runs its request inside rxHttpRequest and writes
 * either the awaited result or a fallback value.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.ConfigBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.livedata.StringLiveData
import com.calsalia.library.baselib.ext.rxHttpRequest

class SettingViewModel: BaseViewModel() {

    var userPrivacyList : MutableLiveData<List<ConfigBean>> = MutableLiveData<List<ConfigBean>>()
    var longCoinUrl : StringLiveData = StringLiveData()
    fun getUserPrivacy(){
        rxHttpRequest {
            onRequest = {
                userPrivacyList.value = UserRepository.getUserPrivacy().await()
            }
            // On failure, observers receive null, not an empty list, so they must handle null.
            onError = {
                userPrivacyList.value = null
            }
        }
    }

    fun getLongCoinUrl() {
        rxHttpRequest {
            onRequest = {
                longCoinUrl.value = UserRepository.getLongCoinUrl().await()
            }
            // On failure, observers receive an empty string, which they cannot tell apart from an
            // empty reply.
            onError = {
                longCoinUrl.value = ""
            }
        }
    }

}
