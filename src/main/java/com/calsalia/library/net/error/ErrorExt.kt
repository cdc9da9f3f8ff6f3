package com.calsalia.library.net.error

import com.calsalia.library.net.NetConstant
import com.google.gson.JsonParseException
import rxhttp.wrapper.exception.ParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 错误码：业务错误取服务端code，HTTP错误取状态码，其余为ERROR_CODE
 */
fun Throwable.getCode(): Int = when (this) {
    is ParseException -> errorCode.toIntOrNull() ?: NetConstant.ERROR_CODE.toInt()
    else -> NetConstant.ERROR_CODE.toInt()
}

/**
 * 给用户看的错误信息
 */
val Throwable.msg: String
    get() = when (this) {
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
        is SocketTimeoutException -> "网络连接超时，请稍后重试"
        is JsonParseException -> "数据解析失败"
        else -> message ?: "请求失败"
    }
