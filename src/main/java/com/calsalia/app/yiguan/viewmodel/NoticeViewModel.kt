/*
 * Loads a paged notice list from UserRepository, restarting at page 1 on refresh or appending the
 * next page to the list already held. pageNum is the next page to fetch, and hasNextPage tells
 * observers whether more remain.
 */
package com.calsalia.app.yiguan.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class NoticeViewModel : BaseViewModel() {

    var pageNum = 1
    var pageSize = 50
    var hasNextPage = MutableLiveData<Boolean>()

    var noticeData = MutableLiveData<MutableList<MessageDetailBean>>(mutableListOf())

    @SuppressLint("CheckResult")
    fun getNoticeList(isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
        }
        rxHttpRequest(this) {
            setOnRequest {
                val bean = UserRepository.getMessageData(0, 3, pageNum, pageSize).await()
                // pageNum moves forward only after the fetch returns, so a request that reaches
                // setOnError leaves it unchanged and the next call asks for the same page.
                pageNum++
                if (isRefresh) {
                    noticeData.value = bean.list
                } else {
                    // Appends to the held list in place, then posts that same list again so
                    // observers are notified of the change.
                    noticeData.value?.addAll(bean.list)
                    noticeData.postValue(noticeData.value)
                }

                hasNextPage.value = bean.hasNextPage
            }
            setOnError {
                // A failed refresh sets the list to null rather than empty; a failed
                // load-more keeps the pages already loaded.
                if (isRefresh) {
                    noticeData.value = null
                }
            }
        }
    }
}
