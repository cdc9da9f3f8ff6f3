/*
 * Loads a paged message list from UserRepository, appends each page to originData and publishes
 * the whole accumulated list through messageData, while hasNextPage decides whether another page
 * may be requested. Calling getTaskList with true resets the paging state before loading page 1.
 * The ignore and detail requests are independent and report through their own LiveData.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.MessageBean
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.common.utils.loge
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class TaskViewModel:BaseViewModel() {

    /**
     * Holds every page loaded since the last refresh; messageData is given this same list object.
     */
    var originData : MutableList<MessageDetailBean> = mutableListOf()
    var messageData = MutableLiveData<List<MessageDetailBean>>()
    var pageNum = 1
    private val pageSize = 50
    var hasNextPage = MutableLiveData<Boolean>()

    //处理状态
    var dealData = MutableLiveData<Boolean>()

    // 通知详情
    var messageDetailData = MutableLiveData<MessageDetailBean?>()

    /**
     * With isRefresh false the next page is appended; with true paging restarts from page 1.
     */
    fun getTaskList(isRefresh:Boolean){
        if (isRefresh){
            hasNextPage.value = true  //默认有下一页
            originData.clear()
            pageNum = 1
        }

        //没有明确无下一页时才加载下一页
        if (hasNextPage.value != false){
            // Also runs when hasNextPage is still null, so a first call without refresh loads
            // pageNum 1.
            rxHttpRequest {
                onRequest{
                    val bean = UserRepository.getMessageData(
                        0,
                        1,
                        pageNum,
                        pageSize
                    ).await()
                    originData.addAll(assembleData(bean))
                    // The counter advances only after a successful load, so a failed page is
                    // retried with the same number.
                    pageNum++
                    messageData.value = originData
                    hasNextPage.value = bean.hasNextPage
                }
                onError{
                    // Observers get null, while originData and pageNum keep their previous values.
                    messageData.value = null
                    loge(msg = it.message?:"")
                }
            }
        }
    }

    //整理待办任务
    private fun assembleData(messageBean: MessageBean): MutableList<MessageDetailBean> {
        val tempData = mutableListOf<MessageDetailBean>()
        // A null or empty list gives an empty result, so that page adds nothing.
        messageBean.list?.let {r ->
            if (r.isNotEmpty()){
                tempData.addAll(r)
            }
        }
        return tempData
    }

    fun updateMessage(ids: MutableList<Int>){
        rxHttpRequest {
            onRequest{
                val booleanValue = UserRepository.ignoreMessage(ids).await()
                dealData.value = booleanValue
            }
            onError{
                // A failed request is reported the same way as a false reply.
                dealData.value = false
            }
        }
    }

    // 根据 通知id 获取 通知详情
    fun getNoticeById(id:Int){
        rxHttpRequest {
            onRequest {
                val messageById = UserRepository.getNoticeById(id).await()
                messageDetailData.value = messageById
            }
            onError {
                messageDetailData.value = null
            }
        }
    }
}
