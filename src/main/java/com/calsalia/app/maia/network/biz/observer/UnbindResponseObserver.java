/*
 * Does the same listener forwarding and tag-based EventBus cancellation as the lifecycle-bound
 * observer, but without a loading dialog or any LifecycleOwner. The stream therefore runs until it
 * ends or until a matching RequestTag event disposes it. cancel can act only after onSubscribe has
 * stored the Disposable and registered this instance.
 */
package com.calsalia.app.maia.network.biz.observer;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class UnbindResponseObserver<T> implements Observer<T> {
    public HttpResponseListener<T> mHttpListener;
    public RequestTag mRequestTag;
    public Disposable disposable;

    public UnbindResponseObserver(RequestTag rtag, @NonNull HttpResponseListener<T> listener) {
        this.mRequestTag = rtag;
        this.mHttpListener = listener;
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.BACKGROUND)
    public void cancel(RequestTag event) {
        LogUtils.d("cancel|" + event.getTag() + "|" + (mRequestTag == null ? null : mRequestTag.getTag()));
        if (mRequestTag == null || mRequestTag.isEmpty() || !event.getTag().equals(mRequestTag.getTag())) {
            return;
        }
        disposable.dispose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d("取消请求|" + mRequestTag.getTag());
    }

    @Override
    public void onComplete() {
        if (mHttpListener != null) mHttpListener.onComplete();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mHttpListener != null) mHttpListener.onFailed(ExceptionEngine.handleException(e));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNext(T t) {
        LogUtils.d("rxjava thread: " + Thread.currentThread().getName());
        if (mHttpListener != null) {
            try {
                // An exception from onSucceed is reported to the listener through onError and then
                // logged.
                mHttpListener.onSucceed(t);
            } catch (Exception e) {
                onError(e);
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (mHttpListener != null) mHttpListener.onStart(d);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
