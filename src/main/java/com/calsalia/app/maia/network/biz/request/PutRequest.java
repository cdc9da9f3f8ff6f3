/*
 * Sends an HTTP PUT through ApiService, using the same body selection as the POST request: no
 * body, a caller-supplied RequestBody, a JSON body from the parameters, or a form-style map.
 * request(Type) validates the URL and the lifecycle binding, chooses the ApiService put overload
 * and applies RequestTransformerUtils.transformerDown for the target type. request(listener)
 * derives that type from the listener's generic argument and subscribes either unbound, with error
 * logging, or through AutoDispose scoped to the bound LifecycleOwner.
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

/**
 * PutRequest使用Put方式发送数据
 */

public class PutRequest extends BaseRequest {

    /**
     * mParams is left uninitialised here, which is why request(Type) checks it for null.
     */
    public PutRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        // When lifecycle binding is on, request(listener) needs the owner for AutoDispose and
        // ResponseObserver, so it must be bound first.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        // With neither parameters nor a body set, put(url, headers) is called with no body.
        if (mParams == null && mRequestBody == null) {
            return mApiService.put(mUrl, mHeaders).compose(RequestTransformerUtils.transformerDown(type));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            return mApiService.put(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else {
            // An explicit RequestBody wins over any parameters.
            if (mRequestBody != null) {
                return mApiService.put(mUrl, mHeaders, mRequestBody)
                        .compose(RequestTransformerUtils.transformerDown(type));
            } else if (mRequestParamsFormatJson && mParams.size() > 0) {
                // Only a non-null, non-empty map reaches this point; with the JSON flag, {"name":
                // "a"} is serialised into a single JSON body.
                return mApiService.put(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                        .compose(RequestTransformerUtils.transformerDown(type));
            } else {
                // Without the JSON flag, the non-empty map goes to the form-parameter overload.
                return mApiService.put(mUrl, mHeaders, mParams)
                        .compose(RequestTransformerUtils.transformerDown(type));
            }
        }
    }

    @Override
    public <T> void request(HttpResponseListener<T> httpResponseListener) {

        // The "request_tag" header value must be a String because of the cast; without it, an
        // empty tag is passed on.
        RequestTag requestTag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            requestTag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // request(Type) runs first, so a missing URL or owner throws here synchronously.
        Observable<T> observable = request(GenericTypeUtils.getFirstGenericType(httpResponseListener));

        // Unbound requests are not tied to any lifecycle; errors are logged and the listener is
        // reached only through UnbindResponseObserver with the tag.
        if (mCancelBindLife) {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .subscribe(new UnbindResponseObserver(requestTag, httpResponseListener));
        } else {

            // The AutoDispose converter disposes the subscription with the owner's lifecycle;
            // ResponseObserver also gets the loading view and cancelable settings.
            AutoDisposeConverter scopeProvider = autoDisposable(owner);
            ((ObservableSubscribeProxy<T>) observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    })
                    .as(scopeProvider))
                    .subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading, mLoadingView, mCancelable, requestTag, httpResponseListener));
        }
    }
}
