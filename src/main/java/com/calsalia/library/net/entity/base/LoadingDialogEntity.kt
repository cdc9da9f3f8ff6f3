package com.calsalia.library.net.entity.base

/**
 * @description 请求时的loading状态
 */
data class LoadingDialogEntity(
    //0 不显示, 1 对话框, 2 状态布局
    var loadingType: Int = 0,
    var loadingMessage: String = "",
    var isShow: Boolean = false,
    var requestCode: String = ""
)
