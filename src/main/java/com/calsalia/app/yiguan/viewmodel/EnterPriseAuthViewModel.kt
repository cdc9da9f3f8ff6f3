/*
 * Sends an enterprise authentication request through UserRepository inside rxHttpRequest and
 * publishes the outcome in authSuccess: true when the awaited call returns, false when the error
 * handler runs.
 */
package com.calsalia.app.yiguan.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class EnterPriseAuthViewModel : BaseViewModel() {
    val authSuccess = MutableLiveData<Boolean>()
    @SuppressLint("CheckResult")
    fun enterPriseAuth(enterPriseName: String, connect: String, phone: String) {
        rxHttpRequest(this) {
            setOnRequest {
                UserRepository.enterPriseAuth(enterPriseName, connect, phone).await()
                // Set only after await returns, so a request that reaches setOnError posts false
                // instead.
                authSuccess.value = true
            }
            setOnError {
                authSuccess.value = false
            }
        }
    }
}
