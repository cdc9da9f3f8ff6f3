/*
 * Singleton that builds one OkHttp client and one Retrofit ApiService from an HttpConfig, and
 * creates request objects bound to them. init must run before the request factories, since they
 * pass mContext and mApiService, which stay null until then. Every request first passes
 * addDefaultParams, which adds configured headers, query params and form fields without overriding
 * ones already present, then BackendInterceptor, then the configured interceptors. Response
 * converters are tried in this order: plain String, then configured factories, then Gson.
 */
package com.calsalia.app.maia.network.biz.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.request.DeleteRequest;
import com.calsalia.app.maia.network.biz.request.DownloadRequest;
import com.calsalia.app.maia.network.biz.request.GetRequest;
import com.calsalia.app.maia.network.biz.request.IRequest;
import com.calsalia.app.maia.network.biz.request.PostRequest;
import com.calsalia.app.maia.network.biz.request.PutRequest;
import com.calsalia.app.maia.network.biz.request.UploadRequest;
import com.calsalia.app.maia.network.util.GsonUtils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：按HttpConfig创建OkHttp与Retrofit，并创建各类请求
 */
public class HttpManager {

    public Context mContext;
    /**
     * Default config until init replaces it; MapRetryFunction reads it through getConfig.
     */
    public HttpConfig mConfig = HttpConfig.create();
    public ApiService mApiService;

    private HttpManager() {
    }

    public static final class InstanceHolder {
        public static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 按配置初始化，config为null时使用默认配置
     */
    public void init(Context context, HttpConfig config) {
        // Keeping the application context stops the singleton from holding an Activity.
        mContext = context.getApplicationContext();
        if (config != null) {
            mConfig = config;
        }
        // Retrofit.Builder requires a base URL. When none is configured the fixed local one is
        // used, and calls must then pass absolute URLs.
        String baseUrl = mConfig.baseUrl != null ? mConfig.baseUrl : "http://localhost/";
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(buildClient())
                .addConverterFactory(new StringConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        if (mConfig.converterList != null) {
            for (Converter.Factory factory : mConfig.converterList) {
                builder.addConverterFactory(factory);
            }
        }
        // Added last because GsonConverterFactory accepts every type and would shadow any factory
        // after it.
        builder.addConverterFactory(GsonConverterFactory.create(mConfig.gson != null ? mConfig.gson : GsonUtils.getGson()));
        mApiService = builder.build().create(ApiService.class);
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(mConfig.timeoutCall, TimeUnit.SECONDS)
                .connectTimeout(mConfig.timeoutConnect, TimeUnit.SECONDS)
                .readTimeout(mConfig.timeoutRead, TimeUnit.SECONDS)
                .writeTimeout(mConfig.timeoutWrite, TimeUnit.SECONDS)
                .addInterceptor(this::addDefaultParams)
                .addInterceptor(new BackendInterceptor());
        if (mConfig.cacheEnable) {
            // 10 * 1024 * 1024 = 10485760 bytes of disk cache in a subfolder of the cache dir;
            // mContext is set by init before this runs.
            builder.cache(new Cache(new File(mContext.getCacheDir(), "maia_http_cache"), 10 * 1024 * 1024));
        }
        if (mConfig.interceptors != null) {
            builder.interceptors().addAll(mConfig.interceptors);
        }
        if (mConfig.networkInterceptors != null) {
            builder.networkInterceptors().addAll(mConfig.networkInterceptors);
        }
        if (mConfig.loggerEnable && mConfig.logLevel != null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LogUtils::d);
            // Maps the config enum to OkHttp's level by name; Enum.valueOf throws
            // IllegalArgumentException if the name has no match. Added last, it logs the headers
            // and params added earlier.
            logging.setLevel(HttpLoggingInterceptor.Level.valueOf(mConfig.logLevel.name()));
            builder.addInterceptor(logging);
        }
        if (!mConfig.isSSLVerityEnable) {
            trustAll(builder);
        }
        return builder.build();
    }

    /**
     * 加上配置的默认请求头、url参数，表单请求加上默认的body参数；请求中已有的同名项不覆盖
     */
    private okhttp3.Response addDefaultParams(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (mConfig.headerParams != null) {
            for (Map.Entry<String, String> e : mConfig.headerParams.entrySet()) {
                // Headers are added only when the value is non-null and the request has no header
                // of that name, so per-request values win.
                if (e.getValue() != null && request.header(e.getKey()) == null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        if (mConfig.urlParams != null && !mConfig.urlParams.isEmpty()) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> e : mConfig.urlParams.entrySet()) {
                // Checked against the original URL. Example: config lang=zh with a request
                // carrying ?lang=en keeps en.
                if (request.url().queryParameter(e.getKey()) == null) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder.url(url.build());
        }
        // Only FormBody requests are rewritten; JSON and multipart bodies pass unchanged. Existing
        // pairs are copied with addEncoded so they are not encoded twice.
        if (mConfig.bodyParams != null && request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < body.size(); i++) {
                form.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            for (Map.Entry<String, String> e : mConfig.bodyParams.entrySet()) {
                if (!hasField(body, e.getKey())) {
                    // A null config value is sent as an empty field.
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            // Keeps the original method and swaps in the extended body.
            builder.method(request.method(), form.build());
        }
        return chain.proceed(builder.build());
    }

    /**
     * Compares decoded names exactly and case-sensitively, returning on the first match.
     */
    private static boolean hasField(FormBody body, String name) {
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭证书校验(HttpConfig.isSSLVerityEnable为false时)
     */
    @SuppressLint({"TrustAllX509TrustManager", "BadHostnameVerifier"})
    private void trustAll(OkHttpClient.Builder builder) {
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public HttpConfig getConfig() {
        return mConfig;
    }

    /**
     * 未调用init时为null
     */
    public ApiService getApiService() {
        return mApiService;
    }

    /**
     * Each call returns a new request object sharing the one ApiService.
     */
    public IRequest get() {
        return new GetRequest(mContext, mApiService);
    }

    public IRequest post() {
        return new PostRequest(mContext, mApiService);
    }

    public IRequest put() {
        return new PutRequest(mContext, mApiService);
    }

    public IRequest delete() {
        return new DeleteRequest(mContext, mApiService);
    }

    public IRequest upload() {
        return new UploadRequest(mContext, mApiService);
    }

    /**
     * The destination file and the listener are fixed when the request is created.
     */
    public IRequest download(File file, HttpResponseListener<File> listener) {
        return new DownloadRequest(mContext, mApiService, file, listener);
    }

    /**
     * 响应体为String时直接读出文本
     */
    static final class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null makes Retrofit try the next factory. ResponseBody::string reads the
            // whole body into memory and closes it.
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }
    }
}
