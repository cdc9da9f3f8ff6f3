package com.calsalia.app.maia.network.biz.response;

import io.reactivex.disposables.Disposable;

/**
 * Four hooks for one request, typed by the result T it delivers.
 */
public interface CallBack<T> {
    /**
     * 请求开始的时候调用
     */
    void onBefore(Disposable requestHandle);

    /**
     * 请求成功的时候调用
     *
     * @param t 返回接口
     */
    void onSucceed(T t);

    /**
     * 请求异常的时候调用
     *
     * @param e 异常描述
     */
    void onFailed(Exception e);

    /**
     * 请求结束的时候调用
     */
    void onComplete();
}
