package com.calsalia.library.net.entity.base

/**
 * @Description:    加载状态的实体类
 */
data class LoadStatusEntity(
    var requestCode: String,
    var throwable: Throwable,
    var errorCode: Int,
    var errorMessage: String,
    var isRefresh: Boolean = false,
    //0 表示dialog，1表示liveData 本地数据加载
    var loadingType: Int = 0,
    var intentData: Any? = null
)
