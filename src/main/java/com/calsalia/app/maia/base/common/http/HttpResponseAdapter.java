/*
 * Gives empty bodies for onStart, onSucceed, onFailed, onComplete and onProgress, so a subclass
 * overrides only the callbacks it needs and the rest do nothing.
 */
package com.calsalia.app.maia.base.common.http;

import io.reactivex.disposables.Disposable;

public class HttpResponseAdapter<T> implements HttpResponseListener<T> {
    @Override
    public void onStart(Disposable disposable) {
    }

    @Override
    public void onSucceed(T t) {
    }

    @Override
    public void onFailed(Exception e) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onProgress(ProgressEvent event) {
    }
}
