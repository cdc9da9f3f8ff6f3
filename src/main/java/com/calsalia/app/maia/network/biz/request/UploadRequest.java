/*
 * Uploads multipart data through ApiService.upload, sending the parts held in mMultipartBodyParts
 * together with any request parameters turned into individual RequestBody values. request(Type)
 * validates the URL and the lifecycle binding, builds the parameter bodies, and returns the raw
 * ResponseBody stream on the IO scheduler with retries; its type argument is not used.
 * request(listener) moves delivery to the Android main thread and hands the ResponseBody to an
 * unbound or an owner-aware observer.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.RequestTag;
import com.calsalia.app.maia.network.util.GenericTypeUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * UploadRequest文件上传
 */

public class UploadRequest extends BaseRequest {

    // 存放由请求参数转换成的请求体，key为参数名
    public Map<String, RequestBody> mUploadRequest = new HashMap<>();

    /**
     * mParams starts as an empty map, so request(Type) can call size() directly.
     */
    public UploadRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
        mParams = new HashMap<>();
    }

    /**
     * Returns ResponseBody rather than a converted type; no transformerDown is applied, so the
     * stream carries the raw response body.
     */
    @Override
    public Observable<ResponseBody> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && owner == null) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        if (mParams.size() > 0) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                // Each value becomes text via String.valueOf and is sent as its own body under the
                // JSON media type; for example, {"userId": 42} yields a body "42" keyed "userId",
                // and a null value yields "null".
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, String.valueOf(entry.getValue()));

                // mUploadRequest is not cleared here, so on a repeated call keys from earlier
                // calls remain and the same keys are overwritten.
                mUploadRequest.put(entry.getKey(), requestBody);

            }
            // Failed uploads are retried through MapRetryFunction, and both subscribe and observe
            // go on Schedulers.io().
            return mApiService.upload(mUrl, mHeaders, mUploadRequest, mMultipartBodyParts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .retryWhen(new MapRetryFunction());
        } else if (mParams.size() == 0) {
            // With no parameters, only the multipart parts are sent.
            return mApiService.upload(mUrl, mHeaders, mMultipartBodyParts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .retryWhen(new MapRetryFunction());
        } else {
            throw new IllegalArgumentException("未设置上传参数");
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

        // request(Type) ends on Schedulers.io(), so this observeOn decides where the observers receive
        // results.
        if (mCancelBindLife) {
            // Each branch calls request(Type) itself, so URL and owner validation errors are
            // thrown here before subscription.
            request(GenericTypeUtils.getFirstGenericType(httpResponseListener))
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnbindResponseObserver(requestTag, httpResponseListener));
        } else {
            // This branch subscribes directly, with no AutoDispose converter; the owner reaches
            // only ResponseObserver, together with the loading view and cancelable settings.
            request(GenericTypeUtils.getFirstGenericType(httpResponseListener))
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable, requestTag, httpResponseListener));

        }
    }
}
