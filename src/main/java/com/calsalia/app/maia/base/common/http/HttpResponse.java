/*
 * Logging-only HttpResponseListener: each callback writes one line through LogUtils at debug
 * level, except failures, which go to the error log along with the exception.
 */
package com.calsalia.app.maia.base.common.http;

import com.calsalia.app.maia.base.util.LogUtils;

import io.reactivex.disposables.Disposable;

public class HttpResponse<T> implements com.calsalia.app.maia.base.common.http.HttpResponseListener<T> {

    @Override
    public void onStart(Disposable disposable) {
        // Requires a non-null disposable, because it logs whether the call was already disposed.
        LogUtils.d("onStart|" + disposable.isDisposed());
    }

    @Override
    public void onSucceed(T t) {
        // Requires a non-null result, since the class name of the result is what gets logged.
        LogUtils.d("onSucceed|" + t.getClass().getName());
    }

    @Override
    public void onFailed(Exception e) {
        LogUtils.e(e.getMessage(),e);
    }

    @Override
    public void onProgress(ProgressEvent event) {
        LogUtils.d("onProgress|" + event.progress + "|" + event.total + "|" + event.done);
    }

    @Override
    public void onComplete() {
        LogUtils.d("onComplete");
    }
}
