/*
 * Returns a fresh, unbuilt OkHttpClient builder with 15-second connect, read and write timeouts,
 * connection retry and a BackendInterceptor, so callers can add interceptors before calling
 * build().
 */
package com.calsalia.library.baselib.net

import com.calsalia.app.maia.base.common.http.BackendInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object NetHttpClient {

    /**
     * 默认的OkHttpClient配置，调用方可继续添加拦截器后build
     */
    @JvmStatic
    fun getDefaultOkHttpClient(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(BackendInterceptor())
}
