package com.calsalia.app.maia.network.biz.request;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builder-style request description: setters return IRequest for chaining, and one request
 * overload runs it. The shown implementations make request(Type) throw IllegalArgumentException
 * when no url is set, or when no LifecycleOwner is bound and cancelBindLife is false.
 */
public interface IRequest {

    /**
     * 设置url
     *
     * @param url
     */
    IRequest setUrl(@NonNull String url);

    /**
     * 绑定LifecycleOwner
     *
     * @param owner
     */
    IRequest bindLifecycle(@NonNull LifecycleOwner owner);

    /**
     * 是否取消 Rx 绑定的生命周期
     *
     * @param cancelBindLife
     */
    IRequest setCancelBindLife(boolean cancelBindLife);

    /**
     * 设置请求是否可取消
     *
     * @param cancelable
     */
    IRequest setCancelable(boolean cancelable);

    /**
     * 设置请求参数
     *
     * @param params
     */
    IRequest setRequestParams(Map<String, Object> params);

    /**
     * 设置请求参数
     *
     * @param key
     * @param value
     */
    IRequest addRequestParam(@NonNull String key, Object value);

    /**
     * 设置请求参数，请求参数默认为表单类型
     *
     * @param jsonParam true为设置请求参数类型为json，false为表单类型
     */
    IRequest setParamsTypeJson(boolean jsonParam);

    /**
     * 设置请求头
     *
     * @param key
     * @param value
     */
    IRequest addHeader(String key, Object value);

    /**
     * 设置请求头
     *
     * @param header
     */
    IRequest addHeader(Map<String, Object> header);

    /**
     * 设置请求包含请求体 如果设置了，setRequestParams函数不生效
     *
     * @param requestBody
     */
    IRequest setRequestBody(@NonNull RequestBody requestBody);

    /**
     * 设置多媒体请求
     *
     * @param requestBody
     */
    IRequest setFormDataParts(@NonNull List<MultipartBody.Part> requestBody);

    /**
     * 添加多媒体请求
     */
    IRequest addFormDataPart(@NonNull MultipartBody.Part requestBody);

    /**
     * List form of addFormDataPart, for adding several multipart parts in one call.
     */
    IRequest addFormDataPart(@NonNull List<MultipartBody.Part> requestBody);

    /**
     * 是否显示网络请求对话框
     *
     * @param showLoading
     */
    IRequest showLoadingView(final boolean showLoading);

    /**
     * 设置网络请求对话框
     *
     * @param loadingView
     */
    IRequest setLoadingView(View loadingView);

    /**
     * 是否为断点下载
     *
     * @param breakpointDown 默认值false
     */
    IRequest setBreakpointDown(boolean breakpointDown);

    /**
     * 执行请求并处理错误结果，不做出任何成功，错误处理。主要用负责RxJava自定义最后数据处理
     *
     * @param <T>
     */
    <T> Observable<T> request(Type type) throws IllegalArgumentException;

    /**
     * 执行请求并且处理结果
     *
     * @param httpResponseListener
     */
    <T> void request(HttpResponseListener<T> httpResponseListener);

}
