/*
 * Pages MessageDetailBean records into riskData, replacing the list on refresh and appending to it
 * otherwise, while hasNextPage reports whether more pages remain.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class RiskViewModel : BaseViewModel() {

    var pageNum = 1

    var pageSize = 50

    var hasNextPage = MutableLiveData<Boolean>()

    var riskData = MutableLiveData<MutableList<MessageDetailBean>?>(mutableListOf())

    /**
     * Refresh restarts at page 1, and pageNum advances only after a successful load, so after a
     * failure the next call asks for the same page again.
     */
    fun getRiskList(isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
        }
        rxHttpRequest {
            onRequest = {
                val bean = UserRepository.getMessageData(0, 2, pageNum, pageSize).await()
                pageNum++
                if (isRefresh) {
                    riskData.value = bean.list
                } else {
                    // re-assign so observers are notified of the appended page
                    riskData.value = (riskData.value ?: mutableListOf()).apply { addAll(bean.list) }
                }
                hasNextPage.value = bean.hasNextPage
            }
            // A failed refresh clears riskData to null, while a failed load-more leaves the pages
            // already loaded in place.
            onError = {
                riskData.value = if (isRefresh) null else riskData.value
            }
        }
    }

}
