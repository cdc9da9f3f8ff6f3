/*
 * Adapts the CallBack lifecycle onto an HttpResponseListener. onBefore passes the request's
 * Disposable to onStart, and the success, failure and completion calls go straight through; each
 * call is skipped when no listener is set.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpBaseListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import io.reactivex.disposables.Disposable;

public class HttpCallBackAdapter<T> implements CallBack<T> {

    public HttpResponseListener<T> callBack = null;

    /**
     * Returns the raw type. A null listener is allowed and turns every callback into a no-op.
     */
    public static <T> HttpCallBackAdapter create(HttpResponseListener<T> callBack) {
        return new HttpCallBackAdapter<T>(callBack);
    }

    public HttpCallBackAdapter(HttpResponseListener<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onBefore(Disposable requestHandle) {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if the field is reassigned in between.
        HttpBaseListener callBack = this.callBack;
        if (callBack != null) {
            callBack.onStart(requestHandle);
        }
    }

    @Override
    public void onSucceed(T entity) {
        HttpBaseListener callBack = this.callBack;
        if (callBack != null) {
            callBack.onSucceed(entity);
        }
    }

    @Override
    public void onFailed(Exception e) {
        HttpBaseListener callBack = this.callBack;
        if (callBack != null) {
            callBack.onFailed(e);
        }
    }

    @Override
    public void onComplete() {
        HttpBaseListener callBack = this.callBack;
        if (callBack != null) {
            callBack.onComplete();
        }
    }
}
