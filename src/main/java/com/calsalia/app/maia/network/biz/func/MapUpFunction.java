/*
 * Wraps an upload RequestBody in a ProgressRequestBody that reports through the listener.
 * onMainThread, also used by MapDownFunction, posts each progress event to a Handler on the main
 * looper, so listeners run on the UI thread.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;
import android.os.Handler;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;

import io.reactivex.functions.Function;
import okhttp3.RequestBody;

/**
 * 请求体转为可回调上传进度的请求体；进度在主线程回调
 */
public class MapUpFunction implements Function<RequestBody, ProgressRequestBody> {
    public Context context;
    public HttpProgressListener listener;

    public MapUpFunction(Context context, HttpProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ProgressRequestBody apply(RequestBody requestBody) throws Exception {
        return ProgressRequestBody.create(requestBody, onMainThread(context, listener));
    }

    /**
     * 把进度回调切到主线程，listener为null时返回null
     */
    static HttpProgressListener onMainThread(Context context, final HttpProgressListener listener) {
        // A null listener yields a null wrapper; ProgressResponseBody then skips reporting
        // altogether.
        if (listener == null) {
            return null;
        }
        final Handler handler = new Handler(context.getMainLooper());
        // Each event is posted separately, so events arrive on the main thread in post order while
        // the I/O thread keeps reading.
        return event -> handler.post(() -> listener.onProgress(event));
    }
}
