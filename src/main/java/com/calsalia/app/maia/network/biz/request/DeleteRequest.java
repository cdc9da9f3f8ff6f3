/*
 * Sends an HTTP DELETE through ApiService and delivers the parsed result to a listener.
 * request(Type) checks the URL and owner, picks one of the delete overloads from which of params
 * and body are set, and applies the response transformer for the given type. request(callback)
 * takes that type from the callback and reads an optional "request_tag" header for cancellation.
 * It then subscribes a lifecycle-bound ResponseObserver, or an UnbindResponseObserver when
 * mCancelBindLife is set.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;

import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.reflect.Type;

import okhttp3.RequestBody;

public class DeleteRequest extends BaseRequest {

    public DeleteRequest(@NonNull Context ctx, @NonNull ApiService apiService) {
        super(ctx, apiService);
    }

    @Override
    public <T> void request(HttpResponseListener<T> callback) {
        // Without a "request_tag" header the tag stays empty, and the observer then ignores every
        // cancel event.
        RequestTag tag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // request(Type) throws here, before any subscription exists, so a missing URL or owner
        // reaches the caller as an exception rather than through the listener's onFailed.
        Observable<T> observable = (Observable<T>) request(GenericTypeUtils.getFirstGenericType(callback));
        // Unbound path: there is no owner and no loading dialog, and the stream runs until it ends
        // or a matching cancel event arrives.
        if (mCancelBindLife) {
            observable.doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    }).
                    subscribe(new UnbindResponseObserver<>(tag, callback));
        } else {
            // Bound path: the stream is disposed at the owner's ON_DESTROY, and the observer may
            // show a loading dialog while it runs.
            AutoDisposeConverter transformer = autoDisposable(owner);
            ((ObservableSubscribeProxy) observable.doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    }).
                    as(transformer)).
                    subscribe(new ResponseObserver<>(owner, mShowDefaultLoading, mLoadingView, mCancelable, tag, callback));
        }
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        // Both checks run when the Observable is built, not when it is subscribed.
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        // Branch order decides the body. With neither set, no body is sent. An empty map with no
        // body is serialized as JSON. An explicit body wins over params. Non-empty params go as
        // JSON when that flag is on, and otherwise as a form body.
        if (mParams == null && mRequestBody == null) {
            return mApiService.delete(mUrl, mHeaders)
                    .compose(RequestTransformerUtils.<T>transformerDown(type));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            return mApiService.delete(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                    .compose(RequestTransformerUtils.<T>transformerDown(type));
        } else if (mRequestBody != null) {
            return mApiService.delete(mUrl, mHeaders, mRequestBody)
                    .compose(RequestTransformerUtils.<T>transformerDown(type));
        } else if (mRequestParamsFormatJson && mParams.size() > 0) {
            return mApiService.delete(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                    .compose(RequestTransformerUtils.<T>transformerDown(type));
        } else {
            return mApiService.delete(mUrl, mHeaders, mParams)
                    .compose(RequestTransformerUtils.<T>transformerDown(type));
        }
    }
}
