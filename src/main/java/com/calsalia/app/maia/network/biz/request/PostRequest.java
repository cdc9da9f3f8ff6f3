/*
 * Sends an HTTP POST through ApiService. Depending on what was set, it sends no body, a
 * caller-supplied RequestBody, a JSON body built from the parameters, or a form-style parameter
 * map. request(Type) validates the URL and the lifecycle binding, picks the matching ApiService
 * post overload and applies RequestTransformerUtils.transformerDown for the target type.
 * request(listener) takes that type from the listener's generic argument and subscribes either
 * unbound or through AutoDispose scoped to the bound LifecycleOwner.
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
 * PostRequest使用Post请求发送数据
 */

public class PostRequest extends BaseRequest {

    /**
     * mParams is not initialised here, so request(Type) has to handle it being null.
     */
    public PostRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        // When mCancelBindLife is false a LifecycleOwner is required, because request(listener)
        // scopes the subscription to it.
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        // With neither parameters nor a body, post(url, headers) is called with no body argument.
        if (mParams == null && mRequestBody == null) {
            return mApiService.post(mUrl, mHeaders).compose(RequestTransformerUtils.transformerDown(type));
        } else if (mParams != null && mParams.size() == 0 && mRequestBody == null) {
            return mApiService.post(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else {
            if (mRequestBody != null) {
                // A body set through setRequestBody takes precedence over any parameters.
                return mApiService.post(mUrl, mHeaders, mRequestBody)
                        .compose(RequestTransformerUtils.transformerDown(type));
            } else if (mRequestParamsFormatJson && mParams.size() > 0) {
                // The map is non-null and non-empty here because those cases returned above; with
                // the JSON flag, a map such as {"id": 5} is serialised into one JSON body.
                return mApiService.post(mUrl, mHeaders, RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.toJson(mParams)))
                        .compose(RequestTransformerUtils.transformerDown(type));
            } else {
                // Without the JSON flag, the same non-empty map goes to the form-parameter
                // overload.
                return mApiService.post(mUrl, mHeaders, mParams)
                        .compose(RequestTransformerUtils.transformerDown(type));
            }
        }
    }

    @Override
    public <T> void request(HttpResponseListener<T> httpResponseListener) {
        // A String "request_tag" header becomes the observer's tag; otherwise an empty tag is
        // used.
        RequestTag requestTag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            requestTag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // URL and lifecycle validation errors from request(Type) are thrown here, before any
        // subscription.
        Observable<T> observable = request(GenericTypeUtils.getFirstGenericType(httpResponseListener));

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

            // The subscription is disposed with the owner's lifecycle through AutoDispose, and
            // ResponseObserver receives the loading view and cancelable settings.
            AutoDisposeConverter scopeProvider = autoDisposable(owner);
            ((ObservableSubscribeProxy<T>) observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    })
                    .as(scopeProvider))
                    .subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading, mLoadingView, mCancelable, requestTag, httpResponseListener));
        }
    }
}
