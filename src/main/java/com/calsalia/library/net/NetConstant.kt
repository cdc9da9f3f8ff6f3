/*
 * Shared network constants: response codes kept as strings, request header names with their
 * values, and the prefix used for the Authorization header.
 */
package com.calsalia.library.net

object NetConstant {

    //请求成功
    const val SUCCESS_CODE: String = "200"

    //没有数据
    const val EMPTY_CODE:String = "99999"

    //错误节点，异常最大值10000
    const val ERROR_CODE: String = "10000"

    const val X_GAIA_API_KEY: String = "YOUR_GAIA_API_KEY"

    //header
    const val HEADER_AUTHORIZATION: String = "Authorization"

    const val HEADER_USER_AGENT: String = "User-Agent"

    const val HEADER_X_GAIA_API_KEY: String = "X-Gaia-Api-Key"

    /**
     * The trailing space separates the Bearer scheme from a token appended directly after this
     * prefix.
     */
    const val TOKEN_PREFIX: String = "Bearer "

    const val APP_NAME: String = "appName"

    const val APP_TAG_NAME: String = "yougongyiguan"


}
