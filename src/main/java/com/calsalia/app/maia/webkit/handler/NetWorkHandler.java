/*
 * Handles bridge messages of the "network" handler. handler routes by path to request (a proxied
 * HTTP call), upload (a multipart upload of local files) or download (a file saved into the app's
 * download directory, optionally copied to the photo album). Each operation checks its query
 * parameters in a fixed order, replies with the first failing status, and, for mini apps, also
 * checks the URL against the whitelist. The calls run asynchronously on a shared OkHttp client.
 * Every result goes through reply, which posts a JS callback to the main thread using the web view
 * the weak reference holds at that moment.
 */
package com.calsalia.app.maia.webkit.handler;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.common.MediaFileProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.SingleMediaScanner;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.handler.NetWorkStatus.DownLoad;
import com.calsalia.app.maia.webkit.handler.NetWorkStatus.NetWork;
import com.calsalia.app.maia.webkit.handler.NetWorkStatus.UpLoad;
import com.calsalia.app.maia.webkit.mini.whitelist.MiniAppWhiteListProvider;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.SignUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络处理类：/api 代理请求，/upload 上传文件，/download 下载文件
 */
public class NetWorkHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "network";

    // 请求
    public static final String API = "/api";
    // 上传
    public static final String UPLOAD = "/upload";
    // 下载
    public static final String DOWNLOAD = "/download";

    /**
     * Upload requests with more files than this are rejected before any file is read.
     */
    public static final int MAX_UPLOAD_FILES = 9;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM_TYPE = MediaType.parse("application/octet-stream");
    /**
     * Shared by every instance. An upload with a timeout derives a separate client from it through
     * newBuilder, which keeps the interceptor.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new BackendInterceptor()).build();

    /**
     * Weak references keep a pending network call from holding the page in memory; the web view is
     * read again for each reply.
     */
    public final WeakReference<FragmentActivity> mActivityReference;
    public final WeakReference<IMaiaWebView> mWebViewReference;
    public final String mAppKey;
    public final WebkitType mWebkitType;
    /**
     * OkHttp callbacks arrive on background threads, and this handler moves every JS callback onto
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NetWorkHandler(FragmentActivity activity, IMaiaWebView webView, String appKey, WebkitType webkitType) {
        mActivityReference = new WeakReference<>(activity);
        mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
        mWebkitType = webkitType;
    }

    @Override
    public boolean handler(Message message) {
        // Returns true once a path matches, whatever the outcome, because errors are reported
        // through the JS callback and not through the return value.
        if (message == null || message.getQueryMap() == null) {
            return false;
        }
        if (API.equals(message.getPath())) {
            request(message, message.getQueryMap());
        } else if (UPLOAD.equals(message.getPath())) {
            upload(message, message.getQueryMap());
        } else if (DOWNLOAD.equals(message.getPath())) {
            download(message, message.getQueryMap());
        } else {
            return false;
        }
        return true;
    }

    // 代理请求：url、method、header、params（拼到url上）、data（json请求体）、isSignal（1 时加签名）
    private void request(Message message, Map<String, String> query) {
        String callback = query.get("callback");
        String url = query.get("url");
        // A missing method defaults to GET. Locale.ROOT makes "post" become "POST" on every device
        // locale.
        String method = TextUtils.isEmpty(query.get("method")) ? "GET" : query.get("method").toUpperCase(Locale.ROOT);
        String isSignal = query.get("isSignal");
        String data = query.get("data");
        // toMap returns null only for invalid JSON; a missing header or params value gives an
        // empty map.
        Map<String, String> header = toMap(query.get("header"));
        Map<String, String> params = toMap(query.get("params"));
        TypeStatus error = null;
        // The checks run in order and only the first failure is reported; a bad url combined with
        // a bad method yields PARAM_URL_ERROR.
        if (!isHttpUrl(url)) {
            error = NetWork.PARAM_URL_ERROR;
        } else if (!Arrays.asList("GET", "POST", "PUT", "DELETE").contains(method)) {
            error = NetWork.PARAM_METHOD_ERROR;
        } else if (isSignal != null && !"0".equals(isSignal) && !"1".equals(isSignal)) {
            error = NetWork.SIGNAL_ERROR;
        } else if (header == null) {
            error = NetWork.PARAM_HEADER_ERROR;
        } else if (params == null) {
            error = NetWork.PARAM_PARAMS_ERROR;
        } else if (!TextUtils.isEmpty(data) && toMap(data) == null) {
            error = NetWork.PARAM_DATA_ERROR;
        } else if (!canAccess(url, API)) {
            error = NetWork.URL_NOT_IN_WHITE_LIST;
        } else if (!NetUtils.isNetworkConnected()) {
            error = NetWork.NET_NO_CONNECT;
        }
        if (error != null) {
            reply(message, callback, null, error);
            return;
        }
        if ("1".equals(isSignal)) {
            // The signature is computed over the params in their current order and added as a
            // "sign" query parameter; headers and body are not part of it.
            params.put("sign", SignUtils.createSign(new LinkedHashMap<String, Object>(params)));
        }
        // parse cannot return null here because isHttpUrl already accepted this url.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        // Every method except GET gets a body, empty when data is missing, because OkHttp's
        // method() refuses a null body for POST and PUT.
        RequestBody body = "GET".equals(method) ? null : RequestBody.create(data == null ? "" : data, JSON_TYPE);
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // header() replaces any earlier value with the same name instead of adding a second
            // one.
            builder.header(entry.getKey(), entry.getValue());
        }
        CLIENT.newCall(builder.build()).enqueue(new ReplyCallback(message, callback, NetWork.SUCCESS, NetWork.RETURN_DATA_ERROR, NetWork.REQUEST_FAIL));
    }

    // 上传：url、uploadFiles（文件路径json数组，最多9个）、header、params（表单字段）、timeout（秒）
    private void upload(Message message, Map<String, String> query) {
        String callback = query.get("callback");
        String url = query.get("url");
        String timeout = query.get("timeout");
        Map<String, String> header = toMap(query.get("header"));
        Map<String, String> params = toMap(query.get("params"));
        JSONArray files = null;
        try {
            // A missing or non-array uploadFiles value leaves files null, which the checks below
            // report as PARAM_UPLOAD_FILES_ERROR.
            files = new JSONArray(query.get("uploadFiles"));
        } catch (Exception e) {
            LogUtils.e(e);
        }
        TypeStatus error = null;
        if (!isHttpUrl(url)) {
            error = UpLoad.PARAM_URL_ERROR;
        } else if (files == null || files.length() == 0) {
            error = UpLoad.PARAM_UPLOAD_FILES_ERROR;
        } else if (files.length() > MAX_UPLOAD_FILES) {
            error = UpLoad.FILE_NUM_TOO_MUCH;
        } else if (header == null) {
            error = UpLoad.PARAM_HEADER_ERROR;
        } else if (params == null) {
            error = UpLoad.PARAM_PARAMS_ERROR;
        } else if (timeout != null && !timeout.matches("[1-9]\\d{0,5}")) {
            error = UpLoad.PARAM_TIME_OUT_ERROR;
        } else if (!canAccess(url, UPLOAD)) {
            error = NetWork.URL_NOT_IN_WHITE_LIST;
        } else if (!NetUtils.isNetworkConnected()) {
            error = UpLoad.NET_NO_CONNECT;
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // error == null is tested first, so the loop never reads files when an earlier check
        // failed and files may be null.
        for (int i = 0; error == null && i < files.length(); i++) {
            File file = new File(BridgeUtil.getFilePathWithoutScheme(files.optString(i)));
            // The first path that is not an existing regular file stops the upload with
            // PARAM_UPLOAD_FILES_ERROR; no request is sent.
            if (!file.isFile()) {
                error = UpLoad.PARAM_UPLOAD_FILES_ERROR;
            } else {
                // Every file part uses the same form field name "file", with the file's own name
                // as the filename.
                multipart.addFormDataPart("file", file.getName(), RequestBody.create(file, STREAM_TYPE));
            }
        }
        if (error != null) {
            reply(message, callback, null, error);
            return;
        }
        // Form fields from params come after all file parts in the multipart body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url).post(multipart.build());
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // callTimeout limits the whole call, connect through response, so "30" allows 30 seconds
        // in total.
        OkHttpClient client = timeout == null ? CLIENT : CLIENT.newBuilder().callTimeout(Long.parseLong(timeout), TimeUnit.SECONDS).build();
        client.newCall(builder.build()).enqueue(new ReplyCallback(message, callback, UpLoad.SUCCESS, UpLoad.RETURN_DATA_ERROR, UpLoad.REQUEST_FAIL));
    }

    // 下载：downloadUrl、savePath（相对本应用下载目录）、saveAlbum（1 时存入相册）、callbackProgress、callbackSaveAlbum
    private void download(final Message message, Map<String, String> query) {
        final String callback = query.get("callback");
        final String url = query.get("downloadUrl");
        String savePath = query.get("savePath");
        final boolean saveAlbum = "1".equals(query.get("saveAlbum"));
        final String callbackProgress = query.get("callbackProgress");
        final String callbackSaveAlbum = query.get("callbackSaveAlbum");
        TypeStatus error = null;
        if (!isHttpUrl(url)) {
            error = DownLoad.PARAM_DOWNLOAD_URL_ERROR;
        } else if (savePath != null && (savePath.trim().isEmpty() || savePath.contains(".."))) {
            error = DownLoad.PARAM_SAVE_PATH_ERROR;
        } else if (query.get("saveAlbum") != null && !saveAlbum && !"0".equals(query.get("saveAlbum"))) {
            error = DownLoad.PARAM_SAVE_ALBUM_ERROR;
        } else if (callbackProgress != null && !isJsName(callbackProgress)) {
            error = DownLoad.PARAM_CALLBACK_PROGRESS_ERROR;
        } else if (callbackSaveAlbum != null && !isJsName(callbackSaveAlbum)) {
            error = DownLoad.PARAM_CALLBACK_SAVE_ALBUM_ERROR;
        } else if (!canAccess(url, DOWNLOAD)) {
            error = NetWork.URL_NOT_IN_WHITE_LIST;
        } else if (!NetUtils.isNetworkConnected()) {
            error = DownLoad.NET_NO_CONNECT;
        }
        if (error != null) {
            reply(message, callback, null, error);
            return;
        }
        if (TextUtils.isEmpty(savePath)) {
            savePath = Uri.parse(url).getLastPathSegment();
            savePath = TextUtils.isEmpty(savePath) || savePath.contains("..") || savePath.contains("/") ? "download_" + System.currentTimeMillis() : savePath;
        }
        // savePath is resolved under this app's download directory, keyed by mAppKey.
        final File target = new File(BridgeUtil.getOpenResourcesAbsolutePath(mAppKey, DirectoryTypeOfBridge.DOWNLOAD), savePath);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(message, callback, null, DownLoad.REQUEST_FAIL.status(), DownLoad.REQUEST_FAIL.message() + ":" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body reports RETURN_DATA_ERROR with the
                        // HTTP code appended, for example ":404".
                        reply(message, callback, null, DownLoad.RETURN_DATA_ERROR.status(), DownLoad.RETURN_DATA_ERROR.message() + ":" + response.code());
                        return;
                    }
                    File dir = target.getParentFile();
                    // Creates parent folders for a nested savePath such as "img/a.png".
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    // contentLength is -1 when the server sends no length; progress then stays -1
                    // and no progress callbacks are sent.
                    long total = body.contentLength();
                    long has = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            has += len;
                            // Progress is a whole percentage sent only when it changes, so at most
                            // 101 updates. With total 20000, the first 8192 bytes give 819200 /
                            // 20000 = 40.
                            int progress = total > 0 ? (int) (has * 100 / total) : -1;
                            if (callbackProgress != null && progress != lastProgress && progress >= 0) {
                                lastProgress = progress;
                                Map<String, Object> data = new HashMap<>();
                                data.put("progress", progress);
                                data.put("has", has);
                                data.put("total", total);
                                reply(message, callbackProgress, data, DownLoad.DOWNLOADING);
                            }
                        }
                    }
                    // Runs after the streams are closed, so fileSize reads the complete file from
                    // disk.
                    Map<String, Object> data = new HashMap<>();
                    data.put("downloadPath", BridgeUtil.encodePhotoPath(target.getAbsolutePath()));
                    data.put("fileSize", target.length());
                    reply(message, callback, data, DownLoad.SUCCESS);
                    // The album copy runs on this OkHttp thread after the success reply. Its
                    // result goes to callbackSaveAlbum, and nothing is sent when that name is
                    // empty.
                    if (saveAlbum) {
                        reply(message, callbackSaveAlbum, null, saveToAlbum(target));
                    }
                } catch (IOException e) {
                    LogUtils.e(e);
                    reply(message, callback, null, DownLoad.REQUEST_FAIL.status(), DownLoad.REQUEST_FAIL.message() + ":" + e.getMessage());
                }
            }
        });
    }

    // 图片或视频复制到相册并通知媒体库
    private TypeStatus saveToAlbum(File file) {
        // inJustDecodeBounds reads only the image header. outMimeType stays null for files that
        // are not decodable images, and those are then accepted only if their name marks them as
        // video.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outMimeType == null && !MediaFileProvider.isVideoFile(file.getName())) {
            return DownLoad.NO_SUPPORT_ERROR;
        }
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The millis prefix gives each copy a new name, so an earlier copy of the same file is not
        // overwritten.
        File target = new File(album, System.currentTimeMillis() + "_" + file.getName());
        album.mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(e);
            return DownLoad.REQUEST_FAIL;
        }
        // Notifies the media store so the copied file shows up in gallery apps.
        SingleMediaScanner.refreshGallery(target);
        return DownLoad.SUCCESS;
    }

    // 小程序只能访问白名单内的域名
    private boolean canAccess(String url, String path) {
        // Only MINI_APP pages are checked; the whitelist lookup takes the app key, the url and the
        // operation path (API, UPLOAD or DOWNLOAD).
        return mWebkitType != WebkitType.MINI_APP || MiniAppWhiteListProvider.getInstance().urlInWhiteList(mAppKey, url, path);
    }

    private static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
    }

    private static boolean isJsName(String name) {
        // The first character must be a letter, "_" or "$"; the rest may also contain digits and
        // dots.
        return name.matches("[A-Za-z_$][\\w$.]*");
    }

    // json对象转为字符串键值，空串为空表，非法时为 null
    private static Map<String, String> toMap(String json) {
        // Kept as a LinkedHashMap so params keep the key order in which they are iterated, which
        // the signature and the query string use.
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns every value into a string: {"a":1} gives "1", and a nested
                // object gives its JSON text.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private void reply(Message message, String callback, Map<String, Object> data, TypeStatus status) {
        reply(message, callback, data, status.status(), status.message());
    }

    private void reply(final Message message, final String callback, final Map<String, Object> data, final int status, final String msg) {
        // With no callback name there is no one to notify, so the result is dropped.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // isInvokeFromQuickJs is passed through so the callback is dispatched the way the request
        // arrived.
        mHandler.post(() -> BridgeUtil.requestJsMethod(mWebViewReference.get(), callback, data, status, msg, message.isInvokeFromQuickJs()));
    }

    // 请求与上传的结果：{statusCode, header, data}，data 为 json 时按对象返回
    private class ReplyCallback implements Callback {
        private final Message message;
        private final String callback;
        private final TypeStatus success;
        private final TypeStatus dataError;
        private final TypeStatus fail;

        ReplyCallback(Message message, String callback, TypeStatus success, TypeStatus dataError, TypeStatus fail) {
            this.message = message;
            this.callback = callback;
            this.success = success;
            this.dataError = dataError;
            this.fail = fail;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            reply(message, callback, null, fail.status(), fail.message() + ":" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {
            try (ResponseBody body = response.body()) {
                // The body is read fully into memory as a string before replying.
                String text = body == null ? "" : body.string();
                Map<String, Object> data = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    // response.header returns only the last value, so repeated headers such as
                    // several Set-Cookie lines collapse to one entry.
                    headers.put(name, response.header(name));
                }
                data.put("statusCode", response.code());
                data.put("header", headers);
                Object parsed = text;
                try {
                    // JSON text becomes a parsed object or array. Text that fails to parse stays a
                    // string, and a null parse result also falls back to the raw text.
                    parsed = JSON.parse(text);
                } catch (Exception ignored) {
                }
                data.put("data", parsed == null ? text : parsed);
                // Non-2xx responses still deliver statusCode, header and data, but with the
                // dataError status instead of success.
                reply(message, callback, data, response.isSuccessful() ? success : dataError);
            } catch (IOException e) {
                // An error while reading the body is reported as a request failure, with the
                // exception message appended.
                onFailure(call, e);
            }
        }
    }
}
