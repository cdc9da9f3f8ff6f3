/*
 * Adds common headers to every OkHttp request: the stored access token with TOKEN_PREFIX when one
 * exists, the API key, a User-Agent and the app name.
 */
package com.calsalia.library.baselib.net

import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.net.NetConstant
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共请求头：登录令牌、网关Key、User-Agent、应用标识
 */
class HeadInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val token = mmkv.decodeString("user_access_token", "")
        // When no token is stored, the Authorization header is left off.
        if (!token.isNullOrEmpty()) {
            builder.header(NetConstant.HEADER_AUTHORIZATION, NetConstant.TOKEN_PREFIX + token)
        }
        builder.header(NetConstant.HEADER_X_GAIA_API_KEY, NetConstant.X_GAIA_API_KEY)
        builder.header(NetConstant.HEADER_USER_AGENT, userAgent)
        builder.header(NetConstant.APP_NAME, NetConstant.APP_TAG_NAME)
        return chain.proceed(builder.build())
    }

    /**
     * Built once; a missing http.agent property falls back to Android, and characters outside
     * printable ASCII are removed.
     */
    private val userAgent: String by lazy {
        // 去掉非ASCII字符，OkHttp不接受
        (System.getProperty("http.agent") ?: "Android").filter { it in ' '..'~' }
    }
}
