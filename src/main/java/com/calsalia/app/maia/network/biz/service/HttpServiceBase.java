/*
 * Builds and sends HTTP requests through the HttpManager singleton. Each async method picks a
 * request type, applies url, headers, params and HttpOpt settings, may bind to a LifecycleOwner
 * and a loading view, and then hands the listener to request. A null HttpOpt is replaced with
 * HttpOpt.create(). doDownload chooses between a fresh and a resumed download before delegating to
 * down, while doSynDownload skips the builder and blocks on a Retrofit call.
 */
package com.calsalia.app.maia.network.biz.service;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.network.biz.request.IRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class HttpServiceBase {
    public <T> void doGet(LifecycleOwner owner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }

        // Unlike doPost, doPut and doDelete, this method never calls setParamsTypeJson, so
        // opt.isJsonParams has no effect on GET.
        IRequest req = HttpManager.getInstance().get().setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setCancelBindLife(false)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        // Binding happens only when opt.cancelbindLife is false and an owner was supplied; with a
        // null owner the request is sent unbound.
        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }


    public <T> void doPost(LifecycleOwner owner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }

        // Follows the same flow as doGet, and also forwards opt.isJsonParams through
        // setParamsTypeJson.
        IRequest req = HttpManager.getInstance().post().setUrl(url)
                .setRequestParams(params).addHeader(headers)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }

    public <T> void doPut(LifecycleOwner owner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }

        // Identical to doPost except that it uses the put() request type.
        IRequest req = HttpManager.getInstance().put().setUrl(url)
                .addHeader(headers).setRequestParams(params)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }

    public <T> void doDelete(LifecycleOwner owner, String url, Map<String, Object> headers, Map<String, Object> params, HttpResponseListener<T> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }

        // Identical to doPost except that it uses the delete() request type.
        IRequest req = HttpManager.getInstance().delete().setUrl(url)
                .addHeader(headers).setRequestParams(params)
                .setParamsTypeJson(opt.isJsonParams)
                .showLoadingView(opt.showLoading)
                .setCancelBindLife(opt.cancelbindLife)
                .setCancelable(opt.loadingCancelable);
        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }

    public <T> void doUpload(LifecycleOwner owner, String url, Map<String, Object> headers, Map<String, Object> params,
                             List<MultipartBody.Part> parts, HttpResponseListener<T> listener, HttpOpt opt) {
        if (opt == null) {
            opt = HttpOpt.create();
        }

        IRequest req = HttpManager.getInstance()
                .upload()
                .setUrl(url)
                .addHeader(headers)
                .setRequestParams(params)
                .setCancelBindLife(opt.cancelbindLife)
                .showLoadingView(opt.showLoading)
                .setCancelable(opt.loadingCancelable);

        // A null or empty parts list leaves the request without form-data parts instead of adding
        // an empty list.
        if (parts != null && !parts.isEmpty()) {
            req.addFormDataPart(parts);
        }

        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }

    /**
     * With no opt, or with isBreakpointDown off, any existing file is deleted and the download
     * starts from scratch. Otherwise the bytes already on disk set the start offset. file must be
     * non-null on both paths.
     */
    public void doDownload(LifecycleOwner owner, String url, Map<String, Object> headers,
                           File file, HttpResponseListener<File> listener, HttpOpt opt) {
        if (opt == null  || !opt.isBreakpointDown) {
            FileUtils.deleteFile(file.getPath());
            down(owner, url, headers, file, listener, opt);
        } else {

            // The range header is written into this map, so a map passed in by the caller still
            // holds the range entry after the call.
            if (headers == null){
                headers = new ArrayMap<>();
            }

            // resume from the bytes already on disk
            long len = FileUtils.getFileSize(file.getPath());
 
            // A size of -1 is treated as nothing on disk, which gives an offset of 0.
            if (len == -1) {
                len = 0;
            }

            // Example: with 2048 bytes already saved, the range is bytes=2048-, which asks for
            // everything from byte 2048 onward. With no file, the value is bytes=0-.
            headers.put("range", "bytes=" + len + "-");

            down(owner, url, headers, file, listener, opt);
        }
    }

    /**
     * Shared by both doDownload paths. The download builder receives the file and listener up
     * front, and opt.isBreakpointDown is passed to it alongside any range header the caller set.
     */
    private void down(LifecycleOwner owner, String url, Map<String, Object> headers,
                      File file, HttpResponseListener<File> listener, HttpOpt opt) {
        // opt can be null here only on the fresh-download path of doDownload.
        if (opt == null) {
            opt = HttpOpt.create();
        }

        IRequest req = HttpManager.getInstance()
                .download(file, listener)
                .setUrl(url)
                .addHeader(headers)
                .setCancelBindLife(opt.cancelbindLife)
                .showLoadingView(opt.showLoading)
                .setCancelable(opt.loadingCancelable)
                .setBreakpointDown(opt.isBreakpointDown);
        if (!opt.cancelbindLife && owner != null) {
            req.bindLifecycle(owner);
        }

        View loadingView = opt.loadingView;
        if (loadingView != null) {
            req.setLoadingView(loadingView);
        }

        req.request(listener);
    }

    /**
     * Runs synchronously through Retrofit's Call.execute, so it blocks the calling thread and must
     * not run on the Android main thread. It returns the written file, or null when there is no
     * ApiService, no body, a failed write or an IOException.
     */
    public File doSynDownload(String url, Map<String, Object> headers, File file) {
        // Any existing file is removed before the request, so nothing is resumed here and an
        // earlier copy is lost even if this download fails.
        if (file.exists()) {
            FileUtils.deleteFile(file.getPath());
        }

        ApiService apiService = HttpManager.getInstance().getApiService();
        if (apiService != null) {
            Call<ResponseBody> req = apiService.synDownload(url, headers);

            try {
                // Retrofit's body() is null for non-success responses, and that case ends here
                // with null.
                ResponseBody body = req.execute().body();
                if (body == null) {
                    return null;
                }
                boolean result = FileUtils.writeFile(file, body.byteStream());
                if (result) {
                    return file;
                }
            } catch (IOException e) {
                // IO errors are only logged; the caller sees them as a null return.
                LogUtils.e(e.getLocalizedMessage());
            }

        }
        return null;
    }
}
