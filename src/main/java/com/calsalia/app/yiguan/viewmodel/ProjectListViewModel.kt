/*
 * Fetches a project's bottom navigation menu, caching it in mmkv as JSON, and loads the current
 * user's projects page by page into listData. Both requests run through rxHttpRequest, whose
 * onRequest block performs the call.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.core.livedata.BooleanLiveData
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest
import com.calsalia.library.net.entity.base.ApiPagerResponse
import com.google.gson.Gson

class ProjectListViewModel : BaseViewModel() {

    //页标
    var pageIndex = 1

    //项目列表
    var listData = MutableLiveData<ApiPagerResponse<AssociatedProjectInfo>>()

    //底部导航菜单加载状态
    var menuStatus = BooleanLiveData()

    fun getBottomNavMenu(projectId:String) {
        rxHttpRequest {
            // On failure the message is toasted and menuStatus turns false, so observers see the
            // menu load failed.
            onError = {
                ToastUtils.show(BaseApplication.instance, it.message)
                menuStatus.value = false
            }
            onRequest = {
                val list = UserRepository.getNavBottomMenu(projectId).await()
                //将底部菜单存入mmkv
                mmkv.encode("bottom_menu_data", Gson().toJson(list))
                menuStatus.value = true
            }
        }
    }

    fun getProjectList(isRefresh: Boolean, loadingXml: Boolean = false) {
        // Refresh restarts at page 1; otherwise the page pageIndex already holds is requested.
        if (isRefresh) {
            pageIndex = 1
        }
        rxHttpRequest {
            requestCode = "v1/projects/action/getProjectByCurrentUser"
            refreshRequest = isRefresh
            loadingType = if (loadingXml) 2 else 0
            // pageIndex rises only after listData is set, so a refresh leaves it at 2; if await
            // throws, it stays put.
            onRequest = {
                listData.value = UserRepository.getProjectList(pageIndex).await()
                pageIndex++
            }
        }
    }
}
