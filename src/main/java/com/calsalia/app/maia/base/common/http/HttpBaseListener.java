/*
 * Callbacks for one HTTP call: start with its Disposable, the success result, the failure
 * exception, and completion.
 */
package com.calsalia.app.maia.base.common.http;

import io.reactivex.disposables.Disposable;

public interface HttpBaseListener<T> {

    void onStart(Disposable disposable);

    void onSucceed(T t);

    void onFailed(Exception e);

    void onComplete();
}
