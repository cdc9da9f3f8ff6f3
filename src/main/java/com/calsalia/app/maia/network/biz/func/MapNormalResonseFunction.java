/*
 * Maps a text response to the requested type after a status check. String and HttpResponseBean are
 * handled without JSON parsing; every other type goes through GsonUtils. A null parse result is
 * raised as JsonParseException, which ExceptionEngine reports as a parse error.
 */
package com.calsalia.app.maia.network.biz.func;

import com.calsalia.app.maia.base.common.http.HttpResponseBean;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import io.reactivex.functions.Function;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 把响应文本转为type类型：String原样返回，HttpResponseBean包装文本，其他类型按json解析；非2xx抛出HttpException
 */
public class MapNormalResonseFunction<T> implements Function<Response<String>, T> {
    public Type type;

    public MapNormalResonseFunction(Type type) {
        this.type = type;
    }

    @Override
    public T apply(Response<String> response) throws Exception {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // Retrofit gives a null body for responses such as 204; this turns it into "" so both the
        // String and HttpResponseBean branches get a non-null value.
        String body = response.body() == null ? "" : response.body();
        // Identity checks against class objects, so a parameterized type such as List<String>
        // never matches here and is parsed as JSON.
        if (type == String.class) {
            return (T) body;
        }
        if (type == HttpResponseBean.class) {
            return (T) HttpResponseBean.create(body);
        }
        T result = GsonUtils.fromJson(body, type);
        if (result == null) {
            throw new JsonParseException("数据解析失败：" + body);
        }
        return result;
    }
}
