/*
 * Parses an RxHttp response as ApiResponse wrapping the requested type. It returns data on the
 * success code and otherwise throws ParseException carrying the server's code and message.
 */
package com.calsalia.library.net.parser

import com.calsalia.library.net.NetConstant
import com.calsalia.library.net.entity.base.ApiResponse
import com.google.gson.reflect.TypeToken
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import java.lang.reflect.Type

/**
 * 解析ApiResponse<T>：code为200时返回data，否则抛出ParseException(code, message)
 */
open class ResponseParser<T> : TypeParser<T> {

    protected constructor() : super()

    constructor(type: Type) : super(type)

    override fun onParse(response: Response): T {
        // types holds the type arguments captured by TypeParser; when T is User, this builds
        // ApiResponse<User>.
        val type = TypeToken.getParameterized(ApiResponse::class.java, *types).type
        val data: ApiResponse<T> = convert(response, type)
        if (data.code != NetConstant.SUCCESS_CODE) {
            throw ParseException(data.code, data.message, response)
        }
        return data.data
    }
}
