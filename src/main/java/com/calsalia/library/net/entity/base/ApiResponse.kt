package com.calsalia.library.net.entity.base

/**
 * @description    基础返回数据结构
 */
data class ApiResponse<T>(
    var data: T,
    var code: String = "",
    var message: String = "",
    var extraCode: String?,
    var extraMessage: String?
)
