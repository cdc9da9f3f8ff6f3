/*
 * Holds the builder state shared by the concrete requests: URL, params, headers, a raw body,
 * multipart parts, loading-dialog options and lifecycle binding. Each setter stores a value and
 * returns this for chaining. Subclasses implement both request methods and read these fields when
 * they build the call. setRequestParams refuses once a body is set, and setRequestBody refuses
 * once non-empty params or any multipart parts exist. autoDisposable gives subclasses a converter
 * that ends a subscription when the bound owner reaches ON_DESTROY.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.response.RequestTag;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BaseRequest implements IRequest {

    public ApiService mApiService;
    public RequestBody mRequestBody;
    public String mUrl;
    /**
     * Null until set. Subclasses treat a missing map differently from an empty one when they
     * choose the request body.
     */
    public Map<String, Object> mParams;
    /**
     * Starts empty rather than null. Subclasses read a "request_tag" entry from it to build the
     * RequestTag used for cancellation, and that value must be a String because it is cast.
     */
    public Map<String, Object> mHeaders = new HashMap<>();
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public List<MultipartBody.Part> mMultipartBodyParts = new ArrayList<>();
    public Context ctx;
    public boolean mShowDefaultLoading = true;
    public boolean mCancelable = false;
    public View mLoadingView = null;
    /**
     * When true, non-empty params are sent as a JSON body; when false, the params map is passed on
     * as it is.
     */
    public boolean mRequestParamsFormatJson = true;
    /**
     * When true, the request is not tied to a LifecycleOwner: no owner is required, and subclasses
     * use no loading dialog and no auto-dispose.
     */
    public boolean mCancelBindLife = false;
    /**
     * When set, a download resumes into the existing file if the server answers with a range
     * response.
     */
    public boolean mBreakpointDown=false;

    /**
     * Required unless mCancelBindLife is true; otherwise the subclasses' request(Type) throws when
     * it is missing.
     */
    public LifecycleOwner owner;

    public BaseRequest(Context ctx, @NonNull ApiService mApiService) {
        this.ctx = ctx;
        this.mApiService = mApiService;
        Type stringStringMap = new TypeToken<Map<String, String>>() {
        }.getType();
        RequestTag tag = RequestTag.empty();
        if (null != mHeaders && mHeaders.containsKey("request_tag")) {
            tag = RequestTag.create((String) mHeaders.get("request_tag"));
        }
    }

    @Override
    public IRequest setUrl(@NonNull String url) {
        mUrl = url;
        return this;
    }

    @Override
    public IRequest setRequestParams(Map<String, Object> params) {
        // Params are refused once a raw body is set, so a body cannot silently lose out to params.
        if (mRequestBody != null) {
            throw new IllegalArgumentException("已通过RequestBody方式设置了请求参数");
        } else {
            mParams = params;
        }
        return this;
    }

    @Override
    public IRequest addRequestParam(@NonNull String key, Object obj) {
        // The map is created lazily, so adding one param turns a null map into a non-empty one.
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, obj);
        return this;
    }

    @Override
    public IRequest setParamsTypeJson(boolean requestParamsFormatJson) {
        mRequestParamsFormatJson = requestParamsFormatJson;
        return this;
    }

    @Override
    public IRequest addHeader(String key, Object value) {
        mHeaders.put(key, value);
        return this;
    }

    @Override
    public IRequest addHeader(Map<String, Object> headers) {
        // A null or empty map is ignored. Null entries are skipped, and a key that already exists
        // takes the new value.
        if (headers == null || headers.isEmpty()) {
            return this;
        }
        for (Map.Entry<String, Object> item : headers.entrySet()) {
            if (item == null) {
                continue;
            }
            mHeaders.put(item.getKey(), item.getValue());
        }
        return this;
    }

    @Override
    public IRequest setRequestBody(@NonNull RequestBody requestBody) {
        // Non-empty params block a body only when no multipart parts are present, and any parts at
        // all always block it. An empty params map, for example, never blocks.
        if (mParams != null && mParams.size() > 0 && mMultipartBodyParts.size() == 0) {
            throw new IllegalArgumentException("已通过form表单方式设置了请求参数");
        }
        if (mMultipartBodyParts.size() > 0) {
            throw new IllegalArgumentException("已通过MultipartBody方式添加了上传的文件，不能同时使用RequestBody方式添加上传文件");
        }
        mRequestBody = requestBody;
        return this;
    }

    @Override
    public IRequest addFormDataPart(@NonNull List<MultipartBody.Part> part) {
        mMultipartBodyParts.addAll(part);
        return this;
    }

    @Override
    public IRequest addFormDataPart(@NonNull MultipartBody.Part part) {
        mMultipartBodyParts.add(part);
        return this;
    }

    @Override
    public IRequest setFormDataParts(@NonNull List<MultipartBody.Part> parts) {
        // Replaces the list rather than appending to it, unlike the addFormDataPart overloads.
        mMultipartBodyParts.clear();
        mMultipartBodyParts.addAll(parts);
        return this;
    }

    @Override
    public IRequest bindLifecycle(LifecycleOwner owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public abstract <T> void request(HttpResponseListener<T> callback);

    @Override
    public abstract <T> Observable<T> request(Type type) throws IllegalArgumentException;

    @Override
    public IRequest showLoadingView(boolean show) {
        mShowDefaultLoading = show;
        return this;
    }

    @Override
    public IRequest setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    @Override
    public IRequest setLoadingView(View view) {
        mLoadingView = view;
        return this;
    }

    @Override
    public IRequest setCancelBindLife(boolean cancelBindLife) {
        mCancelBindLife = cancelBindLife;
        return this;
    }

    @Override
    public IRequest setBreakpointDown(boolean isBreakPointDown) {
        mBreakpointDown = isBreakPointDown;
        return this;
    }

    /**
     * Subclasses call this only after request(Type) has thrown if lifecycle binding is on and no
     * owner is bound.
     */
    public <T> AutoDisposeConverter<T> autoDisposable(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY));
    }
}
