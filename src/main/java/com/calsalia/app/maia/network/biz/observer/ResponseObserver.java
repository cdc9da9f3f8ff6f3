/*
 * Adapts an RxJava stream to an HttpResponseListener by forwarding start, success, failure and
 * completion, and can show a CommonLoadingView dialog while the request runs. onSubscribe stores
 * the Disposable, shows the dialog and registers this instance with the default EventBus, so a
 * later RequestTag event with the same tag can dispose the stream through cancel. onComplete,
 * onError and a matching cancel each dismiss the dialog and unregister, so one instance serves one
 * subscription.
 */
package com.calsalia.app.maia.network.biz.observer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;
import com.calsalia.app.maia.network.ui.CommonLoadingView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ResponseObserver<T> implements Observer<T> {
    public View mLoadingView;
    public boolean mShowLoading;
    public boolean mCancelable;
    public HttpResponseListener<T> mHttpListener;
    public RequestTag mRequestTag;
    public Disposable disposable;
    public CommonLoadingView mCommonLoadingView;

    /**
     * A dialog is built only when the owner is an AppCompatActivity that is not finishing and
     * showLoading is true. Any other owner, such as a Fragment, leaves mCommonLoadingView null,
     * and show and dismiss then do nothing.
     */
    public ResponseObserver(@NonNull LifecycleOwner owner, boolean showLoading, @Nullable View loadingView,
                            boolean cancelable,
                            RequestTag requestTag, @NonNull HttpResponseListener<T> listener) {
        this.mShowLoading = showLoading;
        this.mLoadingView = loadingView;
        this.mCancelable = cancelable;
        this.mRequestTag = requestTag;
        this.mHttpListener = listener;
        if (owner instanceof AppCompatActivity) {
            Activity ac = (AppCompatActivity) owner;
            if (showLoading && !ac.isFinishing()) {
                createLoadingView(ac);
            }
        }
    }

    private void createLoadingView(@NonNull Context context) {
        // This guard keeps a single dialog per observer.
        if (mCommonLoadingView == null) {
            mCommonLoadingView = new CommonLoadingView.Builder().setCancelable(mCancelable).setView(mLoadingView).setContext(context).build();
        }
    }

    /**
     * 关闭loading动画
     */
    private void dismissLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        // Checking both the flag and the current showing state means a repeated call does not
        // dismiss a dialog that is already gone.
        if (mCommonLoadingView != null && mShowLoading && mCommonLoadingView.isShowing()) {
            mCommonLoadingView.dismiss();
        }
    }

    /**
     * 显示loading动画
     */
    private void showLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        // The showing check keeps a second onSubscribe-driven call from showing the same dialog
        // twice.
        if (mCommonLoadingView != null && mShowLoading && !mCommonLoadingView.isShowing()) {
            mCommonLoadingView.show();
        }
    }

    /**
     * Background thread mode means this can run off the main thread. It receives every RequestTag
     * posted while this instance is registered, but acts only on one whose tag equals this
     * observer's tag. An observer built with an empty tag ignores all of them.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.BACKGROUND)
    public void cancel(RequestTag event) {
        LogUtils.d("cancel|" + event.getTag() + "|" + (mRequestTag == null ? null : mRequestTag.getTag()));
        if (mRequestTag == null || mRequestTag.isEmpty() || !event.getTag().equals(mRequestTag.getTag())) {
            return;
        }
        disposable.dispose();
        // No terminal callback follows a dispose, so the dialog is taken away here, on the main
        // thread that shows it.
        new Handler(Looper.getMainLooper()).post(this::dismissLoadingView);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d("取消请求|" + mRequestTag.getTag());
    }

    @Override
    public void onComplete() {
        dismissLoadingView();
        if (mHttpListener != null) mHttpListener.onComplete();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(e);
        dismissLoadingView();
        if (mHttpListener != null) mHttpListener.onFailed(ExceptionEngine.handleException(e));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNext(T t) {
        LogUtils.d("rxjava thread: " + Thread.currentThread().getName());
        if (mHttpListener != null) {
            // A throw from onSucceed is routed to onError, so the listener's onFailed sees it and
            // the dialog is closed, instead of the exception reaching RxJava.
            try {
                mHttpListener.onSucceed(t);
            } catch (Exception throwable) {
                onError(throwable);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is stored before registering, so a cancel event that arrives right after
        // registration has a stream to dispose.
        disposable = d;
        if (mHttpListener != null) mHttpListener.onStart(d);
        showLoadingView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
