/*
 * RxJava map step for downloads. A non-2xx response becomes an HttpException, which
 * ExceptionEngine turns into a ResponseException. A successful body is wrapped in a
 * ProgressResponseBody that keeps the status code and reports read progress through a main-thread
 * wrapper of the listener.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 下载响应转为可回调进度的响应体，非2xx抛出HttpException；进度在主线程回调
 */
public class MapDownFunction implements Function<Response<ResponseBody>, ProgressResponseBody> {
    public Context context;
    public HttpProgressListener listener;

    public MapDownFunction(Context context, HttpProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ProgressResponseBody apply(Response<ResponseBody> response) throws Exception {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // Passing the code lets callers tell a full 200 from a partial 206; a null listener means
        // no progress events.
        return new ProgressResponseBody(response.body(), response.code(), MapUpFunction.onMainThread(context, listener));
    }
}
