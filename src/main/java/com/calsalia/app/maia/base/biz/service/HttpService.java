/*
 * Declares the app's HTTP contract as an ARouter IProvider, so callers obtain an implementation
 * through ARouter rather than constructing one. Downloads come in two forms: synDownload returns
 * the File directly, while download returns void and hands the File to an
 * HttpResponseListener<File>. The generic GET, DELETE, POST, PUT and multipart upload calls also
 * return void and report only through their listener. Overloads stack optional inputs in one
 * order: an optional leading LifecycleOwner, the target string, params, optional headers, any File
 * or multipart parts, the listener, and an optional trailing HttpOpt. cancel takes a String tag.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 网络请求
 */

public interface HttpService extends IProvider {
    /**
     * Redeclares IProvider's init(Context). ARouter calls it when it first creates the provider
     * instance, before handing that instance to callers, so setup placed here runs before the
     * request methods are reached through ARouter.
     */
    void init(Context context);

    //下载文件------------------------------------------------------------------------------------------------
    File synDownload(String filePath, File file);

    /**
     * Adds a params map to the two-argument synDownload. Both return the downloaded File instead
     * of using a listener, so the result exists only once the call has returned. The signature
     * does not say what comes back when the download fails, so callers depend on the
     * implementation for that case.
     */
    File synDownload(String filePath, Map<String, Object> params, File file);

    /**
     * Asynchronous counterpart to synDownload. It returns nothing, and the resulting File reaches
     * streamHttpResponseListener. Apart from the leading LifecycleOwner, it takes the same kind of
     * string, File and listener as the next overload.
     */
    void download(LifecycleOwner lifecycleOwner, String url, File file,
                  HttpResponseListener<File> streamHttpResponseListener);

    /**
     * Without a LifecycleOwner, nothing in this signature ties the download to an Android
     * lifecycle. The only stop method the interface declares is cancel(String).
     */
    void download(String tag, File file, HttpResponseListener<File> streamHttpResponseListener);

    /**
     * Adds a trailing HttpOpt for options on this one request. Overloads without it pass no
     * HttpOpt, so any such options come from the implementation.
     */
    void download(LifecycleOwner lifecycleOwner, String tag, File file,
                  HttpResponseListener<File> streamHttpResponseListener, HttpOpt httpOpt);

    /**
     * HttpOpt variant without a LifecycleOwner. Its argument order otherwise matches the lifecycle
     * variant above.
     */
    void download(String tag, File file, HttpResponseListener<File> streamHttpResponseListener, HttpOpt httpOpt);


    /**
     * Inserts a params map between the target string and the File, mirroring the params-taking
     * synDownload. How params are put into the request is left to the implementation.
     */
    void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, File file,
                  HttpResponseListener<File> streamHttpResponseListener);

    /**
     * Params variant without a LifecycleOwner. Its listener receives the File just as in the
     * overloads without params.
     */
    void download(String tag, Map<String, Object> params, File file, HttpResponseListener<File> streamHttpResponseListener);

    /**
     * Fullest lifecycle-bound download: owner, target string, params, File, listener and HttpOpt,
     * in that order.
     */
    void download(LifecycleOwner lifecycleOwner, String tag, Map<String, Object> params, File file,
                  HttpResponseListener<File> streamHttpResponseListener, HttpOpt httpOpt);

    /**
     * Fullest download overload without a LifecycleOwner. Each other download overload takes a
     * subset of this argument list or of the lifecycle version above.
     */
    void download(String tag, Map<String, Object> params, File file, HttpResponseListener<File> streamHttpResponseListener, HttpOpt httpOpt);

    //GET------------------------------------------------------------------------------------------------
    <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> responseListener);

    <T> void get(String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener);

    <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                 HttpResponseListener<T> responseListener);

    <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener);

    <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void get(String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                 HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    //DELETE------------------------------------------------------------------------------------------------
    <T> void delete(String url, Map<String, Object> params, HttpResponseListener<T> responseListener);

    <T> void delete(String url, Map<String, Object> params, Map<String, Object> headers,
                    HttpResponseListener<T> responseListener);

    <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                    HttpResponseListener<T> responseListener);

    <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, Map<String, Object> headers,
                    HttpResponseListener<T> responseListener);

    <T> void delete(String url, Map<String, Object> params, Map<String, Object> headers,
                    HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, Map<String, Object> headers,
                    HttpResponseListener<T> responseListener, HttpOpt httpOpt);


    //POST------------------------------------------------------------------------------------------------
    <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> responseListener);

    <T> void post(String url, Map<String, Object> params, Map<String, Object> headers,
                  HttpResponseListener<T> responseListener);

    <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                  HttpResponseListener<T> responseListener);

    <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                  Map<String, Object> headers, HttpResponseListener<T> responseListener);

    <T> void post(String url, Map<String, Object> params,
                  HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void post(String url, Map<String, Object> params, Map<String, Object> headers,
                  HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                  HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                  Map<String, Object> headers, HttpResponseListener<T> responseListener, HttpOpt httpOpt);


    //PUT------------------------------------------------------------------------------------------------
    <T> void put(String url, Map<String, Object> params, HttpResponseListener<T> responseListener);

    <T> void put(String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener);

    <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                 HttpResponseListener<T> responseListener);

    <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                 Map<String, Object> headers, HttpResponseListener<T> responseListener);

    <T> void put(String url, Map<String, Object> params, Map<String, Object> headers,
                 HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                 Map<String, Object> headers, HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    //Upload------------------------------------------------------------------------------------------------
    <T> void upload(String url, List<MultipartBody.Part> multiparts,
                    HttpResponseListener<T> responseListener);

    <T> void upload(LifecycleOwner lifecycleOwner, String url, List<MultipartBody.Part> multiparts,
                    HttpResponseListener<T> responseListener);

    <T> void upload(String url, Map<String, Object> params, List<MultipartBody.Part> multiparts,
                    HttpResponseListener<T> responseListener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, List<MultipartBody.Part> multiparts,
                    HttpResponseListener<T> responseListener);

    <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                    List<MultipartBody.Part> multiparts, HttpResponseListener<T> responseListener);

    <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params,
                    Map<String, Object> headers, List<MultipartBody.Part> multiparts, HttpResponseListener<T> responseListener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers,
                    List<MultipartBody.Part> multiparts, HttpResponseListener<T> responseListener, HttpOpt httpOpt);

    <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, Map<String, Object> headers,
                    List<MultipartBody.Part> multiparts, HttpResponseListener<T> responseListener, HttpOpt httpOpt);


    /**
     * Takes only a String, and it is the sole cancellation method declared here. Which running
     * requests a given tag matches is decided by the implementation.
     */
    void cancel(String tag);
}
