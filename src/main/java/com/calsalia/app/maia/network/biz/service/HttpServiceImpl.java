/*
 * Implements HttpService as an ARouter-registered service whose many overloads all lead into the
 * HttpServiceBase do* methods. Shorter forms fill in an empty HashMap for headers or params, a
 * null LifecycleOwner, or a default HttpOpt, then call the next fuller overload until the form
 * taking an owner and an HttpOpt reaches doGet, doPost, doPut, doDelete, doDownload or doUpload.
 * synDownload goes straight to doSynDownload, and cancel posts a RequestTag on the default
 * EventBus rather than touching requests itself.
 */
package com.calsalia.app.maia.network.biz.service;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.response.RequestTag;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MultipartBody;

/**
 * Callers that resolve this service by route depend on this ARouter path staying the same.
 */
@Route(path = "/maia_http/service/http")
public class HttpServiceImpl extends HttpServiceBase implements HttpService {

    /**
     * Cancellation is only a broadcast of RequestTag.create(tag) on the default EventBus. Requests
     * stop only if some subscriber acts on that tag, since nothing here keeps track of requests.
     */
    @Override
    public void cancel(String tag) {
        EventBus.getDefault().post(RequestTag.create(tag));
    }

    /**
     * Only logs, and prepares no state that the request methods here use.
     */
    @Override
    public void init(Context context) {
        LogUtils.d("init");
    }

    /**
     * The owner-less form uses HttpOpt.createUnbind(), and the chain then passes a null owner, so
     * doGet never binds this request to a lifecycle.
     */
    @Override
    public <T> void get(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        get(url, headers, params, callBack, HttpOpt.createUnbind());
    }

    /**
     * With an owner, the default HttpOpt.create() is used, and whether binding happens then
     * depends on that default's cancelbindLife flag.
     */
    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        get(lifecycleOwner, url, headers, params, callBack, HttpOpt.create());
    }

    /**
     * Passes a new empty HashMap as the headers, so the caller supplies none.
     */
    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        get(url, new HashMap<String, Object>(), params, callBack);
    }

    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        get(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack);
    }

    /**
     * Like get, the owner-less post uses HttpOpt.createUnbind().
     */
    @Override
    public <T> void post(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        post(url, headers, params, callBack, HttpOpt.createUnbind());
    }

    /**
     * Uses the same defaults as the owner form of get: HttpOpt.create() together with the given
     * owner.
     */
    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        post(lifecycleOwner, url, headers, params, callBack, HttpOpt.create());
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        post(url, new HashMap<String, Object>(), params, callBack);
    }

    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        post(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack);
    }

    /**
     * The owner-less put uses HttpOpt.create(), whereas get, post, download and upload use
     * createUnbind(). With no owner the request is still unbound, but the other settings come from
     * create().
     */
    @Override
    public <T> void put(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        put(url, headers, params, callBack, HttpOpt.create());
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        put(lifecycleOwner, url, headers, params, callBack, HttpOpt.create());
    }

    @Override
    public <T> void put(String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        put(url, new HashMap<String, Object>(), params, callBack);
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        put(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack);
    }

    /**
     * The owner-less delete also uses HttpOpt.create(), the same as put.
     */
    @Override
    public <T> void delete(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        delete(url, headers, params, callBack, HttpOpt.create());
    }

    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack) {
        delete(lifecycleOwner, url, headers, params, callBack, HttpOpt.create());
    }

    @Override
    public <T> void delete(String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        delete(url, new HashMap<String, Object>(), params, callBack);
    }

    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack) {
        delete(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack);
    }

    /**
     * The owner-less download uses HttpOpt.createUnbind(), so whether it resumes depends on that
     * option's isBreakpointDown.
     */
    @Override
    public void download(String url, Map<String, Object> headers,
                         File file, HttpResponseListener<File> callBack) {
        download(url, headers, file, callBack, HttpOpt.createUnbind());
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                         File file, HttpResponseListener<File> callBack) {
        download(lifecycleOwner, url, headers, file, callBack, HttpOpt.create());
    }

    @Override
    public void download(String url, File file, HttpResponseListener<File> callBack) {
        download(url, new HashMap<String, Object>(), file, callBack);
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> callBack) {
        download(lifecycleOwner, url, new HashMap<String, Object>(), file, callBack);
    }

    /**
     * Delegates straight to doSynDownload, with no HttpOpt, lifecycle or loading view involved,
     * and returns null on any failure.
     */
    @Override
    public File synDownload(String url, Map<String, Object> headers, File file) {
        return doSynDownload(url, headers, file);
    }

    /**
     * Headers default to a new empty map before the blocking download.
     */
    @Override
    public File synDownload(String url, File file) {
        return synDownload(url, new HashMap<String, Object>(), file);
    }

    /**
     * The owner-less upload uses HttpOpt.createUnbind().
     */
    @Override
    public <T> void upload(String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(url, headers, params, parts, callBack, HttpOpt.createUnbind());
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params,
                           List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(lifecycleOwner, url, headers, params, parts, callBack, HttpOpt.create());
    }

    /**
     * The new empty map fills the params argument, and that overload then adds empty headers, so
     * the caller supplies only the multipart parts.
     */
    @Override
    public <T> void upload(String url, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(url, new HashMap<String, Object>(), parts, callBack);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(lifecycleOwner, url, new HashMap<String, Object>(), parts, callBack);
    }

    /**
     * Watch the argument order: the empty map goes into headers and the caller's params follow,
     * reaching the five-argument form with both maps set.
     */
    @Override
    public <T> void upload(String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(url, new HashMap<String, Object>(), params, parts, callBack);
    }

    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack) {
        upload(lifecycleOwner, url, new HashMap<String, Object>(), params, parts, callBack);
    }

    /**
     * With a null owner, doGet skips binding whatever opt says.
     */
    @Override
    public <T> void get(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        get(null, url, headers, params, callBack, opt);
    }

    /**
     * Final hop for GET. opt passes through untouched, including null, which doGet replaces with
     * HttpOpt.create().
     */
    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        doGet(lifecycleOwner, url, headers, params, callBack, opt);
    }

    /**
     * Supplies empty headers and keeps the caller's opt as given.
     */
    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        get(url, new HashMap<String, Object>(), params, callBack, opt);
    }

    @Override
    public <T> void get(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        get(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack, opt);
    }

    /**
     * With a null owner, doPost skips lifecycle binding whatever opt says.
     */
    @Override
    public <T> void post(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        post(null, url, headers, params, callBack, opt);
    }

    /**
     * Final hop for POST; the JSON-params choice travels inside opt.
     */
    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        doPost(lifecycleOwner, url, headers, params, callBack, opt);
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        post(url, new HashMap<String, Object>(), params, callBack, opt);
    }

    @Override
    public <T> void post(LifecycleOwner lifecycleOwner, String url, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        post(lifecycleOwner, url, new HashMap<String, Object>(), params, callBack, opt);
    }

    /**
     * With a null owner, doPut skips lifecycle binding.
     */
    @Override
    public <T> void put(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        put(null, url, headers, params, callBack, opt);
    }

    @Override
    public <T> void put(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        doPut(lifecycleOwner, url, headers, params, callBack, opt);
    }

    @Override
    public <T> void delete(String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        delete(null, url, headers, params, callBack, opt);
    }

    @Override
    public <T> void delete(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> callBack, HttpOpt opt) {
        doDelete(lifecycleOwner, url, headers, params, callBack, opt);
    }

    /**
     * With a null owner, doDownload still applies the breakpoint setting from opt.
     */
    @Override
    public void download(String url, Map<String, Object> headers,
                         File file, HttpResponseListener<File> callBack, HttpOpt opt) {
        download(null, url, headers, file, callBack, opt);
    }

    /**
     * Routes to doDownload, which decides from opt between a fresh download and a resumed one.
     */
    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers,
                         File file, HttpResponseListener<File> callBack, HttpOpt opt) {
        doDownload(lifecycleOwner, url, headers, file, callBack, opt);
    }

    /**
     * The new empty headers map is the one that doDownload may add a range entry to, so no caller
     * map is changed on this path.
     */
    @Override
    public void download(String url, File file, HttpResponseListener<File> callBack, HttpOpt opt) {
        download(url, new HashMap<String, Object>(), file, callBack, opt);
    }

    @Override
    public void download(LifecycleOwner lifecycleOwner, String url, File file, HttpResponseListener<File> callBack, HttpOpt opt) {
        download(lifecycleOwner, url, new HashMap<String, Object>(), file, callBack, opt);
    }

    /**
     * With a null owner, doUpload skips lifecycle binding.
     */
    @Override
    public <T> void upload(String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack, HttpOpt opt) {
        upload(null, url, headers, params, parts, callBack, opt);
    }

    /**
     * Final hop for uploads. parts may be null or empty, in which case doUpload adds no form-data
     * parts.
     */
    @Override
    public <T> void upload(LifecycleOwner lifecycleOwner, String url, Map<String, Object> headers, Map<String, Object> params, List<MultipartBody.Part> parts, HttpResponseListener<T> callBack, HttpOpt opt) {
        doUpload(lifecycleOwner, url, headers, params, parts, callBack, opt);
    }
}
