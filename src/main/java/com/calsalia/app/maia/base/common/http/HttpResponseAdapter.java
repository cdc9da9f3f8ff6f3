package com.calsalia.app.maia.base.common.http;

import i.b.e0.b;

/**
 * No-op implementation, so a subclass overrides only the callbacks it uses.
 */
public class HttpResponseAdapter<T> implements HttpResponseListener<T> {
    @Override
    public void onStart(b disposable) {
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
