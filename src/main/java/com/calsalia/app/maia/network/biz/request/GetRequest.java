/*
 * Builds and runs an HTTP GET through ApiService from the URL, headers and query parameters held
 * on the shared BaseRequest state. request(Type) checks that a URL is set and that a
 * LifecycleOwner is bound unless lifecycle binding was turned off. It then picks the ApiService
 * get overload and applies RequestTransformerUtils.transformerDown for the target type.
 * request(listener) takes that type from the listener's generic argument, calls request(Type), and
 * subscribes with an unbound or an owner-scoped observer depending on mCancelBindLife.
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
import com.calsalia.app.maia.network.util.RequestTransformerUtils;

import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GetRequest extends BaseRequest {

    public GetRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
        // Starts with an empty map so request(Type) can call size() without a null check.
        mParams = new HashMap<>();
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }

        // The overload is chosen by map size: an empty map gives get(url, headers), while {"page":
        // 2} gives get(url, headers, params).
        if (mParams.size() == 0) {
            return mApiService.get(mUrl, mHeaders)
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else {
            return mApiService.get(mUrl, mHeaders, mParams)
                    .compose(RequestTransformerUtils.transformerDown(type));
        }
    }


    @Override
    public <T> void request(HttpResponseListener<T> listener) {

        // A "request_tag" header, if present, must hold a String because it is cast; it becomes
        // the observer's tag, otherwise an empty tag is used.
        RequestTag requestTag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            requestTag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
        // Validation exceptions from request(Type) are thrown here, before anything is subscribed.
        Observable<T>
                observable = request(GenericTypeUtils.getFirstGenericType(listener));
        if (mCancelBindLife) {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .subscribe(new UnbindResponseObserver(requestTag, listener));
        } else {

            // The AutoDispose converter ties the subscription to the owner's lifecycle, and
            // ResponseObserver also gets the owner, the loading view settings and the cancelable
            // flag.
            AutoDisposeConverter scopeProvider = autoDisposable(owner);
            ((ObservableSubscribeProxy<T>) observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    })
                    .as(scopeProvider)).subscribe(new ResponseObserver<T>(owner, mShowDefaultLoading, mLoadingView, mCancelable, requestTag, listener));
        }
    }

}
