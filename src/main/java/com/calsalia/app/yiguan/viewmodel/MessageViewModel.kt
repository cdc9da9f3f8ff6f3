/*
 * Fetches notice-count data from UserRepository inside rxHttpRequest and publishes the returned
 * NoticeBean through noticeData; on error the failure's message is shown as a toast instead.
 */
package com.calsalia.app.yiguan.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.NoticeBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest
import widget.toast.ToastUtils2

class MessageViewModel : BaseViewModel() {
    /**
     * Holds the latest successful response and stays unset until the first call succeeds; an error
     * leaves the previous value in place.
     */
    var noticeData = MutableLiveData<NoticeBean>()

    @SuppressLint("CheckResult")
    fun getNoticeCount() {
        rxHttpRequest(this) {
            setOnRequest {
                val bean = UserRepository.getNoticeCount().await()
                noticeData.value = bean
            }
            setOnError {
                ToastUtils2.showToast(it.message)
            }
        }
    }
}
