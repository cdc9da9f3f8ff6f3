/*
 * Supplies the home screen's service entries through homeList. The list is either fetched from the
 * server or built locally as one mock entry, and observers receive null when the request fails.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.HomeItemBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class HomeViewModel : BaseViewModel() {
    var homeList = MutableLiveData<List<HomeItemBean>>()

    /**
     * 服务列表
     */
    fun getHomeConfig() {
        rxHttpRequest {
            onRequest = {
                UserRepository.getHomePageList().await().filter { it.enabled.toInt()>0 }.let {
                    homeList.value = it
                }
            }
            onError = {
                homeList.value = null
            }
        }
    }


    /**
     * 本地Mock 数据
     */
    fun getHomeConfigMock() {
        // Builds one clock-in entry that uses a bundled icon instead of a URL.
        val mockList: MutableList<HomeItemBean> = ArrayList()
        mockList.add(HomeItemBean().apply {
            name = "打卡管理"
            resourceId = R.mipmap.ic_home_presentation
        })
        homeList.value = mockList
    }

}
