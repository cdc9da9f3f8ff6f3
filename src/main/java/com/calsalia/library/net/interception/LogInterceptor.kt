/*
 * Hands each OkHttp call to a HttpLoggingInterceptor at BODY level, which logs request and
 * response headers and bodies through LogUtils under the OkHttp tag.
 */
package com.calsalia.library.net.interception

import com.calsalia.library.net.interception.logging.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 打印请求与响应（含body）
 */
class LogInterceptor : Interceptor {

    private val logging = HttpLoggingInterceptor { LogUtils.debugInfo("OkHttp", it) }
        .apply { level = HttpLoggingInterceptor.Level.BODY }

    override fun intercept(chain: Interceptor.Chain): Response = logging.intercept(chain)
}
