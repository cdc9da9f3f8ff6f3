package com.calsalia.app.maia.base.common.http;

import i.b.e0.b;

/**
 * Lifecycle callbacks for one request. onComplete is declared separately from onSucceed and
 * onFailed.
 */
public interface HttpBaseListener<T> {

    void onStart(b disposable);

    void onSucceed(T t);

    void onFailed(Exception e);

    void onComplete();
}
