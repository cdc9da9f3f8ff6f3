/*
 * Rewrites requests aimed at a fixed set of default hosts so they go to the backend named by a
 * system property, keeping path and query. The property is read on every request, so a change at
 * runtime affects the next call.
 */
package com.calsalia.app.maia.base.common.http;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后端地址设置：系统属性 {@value #SETTING}（如 http://127.0.0.1:8080）设置后，发往默认后端域名的请求
 * 改发到该地址，路径与参数不变；未设置时使用代码中的默认地址。
 */
public final class BackendInterceptor implements Interceptor {

    public static final String SETTING = "yiguan.backend";

    private static final List<String> DEFAULT_HOSTS = Arrays.asList("api.example", "open.example",
            "openapi.platform.example", "openapi.example", "openapi.feedback.example", "report.analytics.example",
            "devops-prod.analytics.example", "openapi.prod.example");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String backend = System.getProperty(SETTING);
        if (backend != null && DEFAULT_HOSTS.contains(request.url().host())) {
            // A value HttpUrl.get cannot parse throws IllegalArgumentException here, so the
            // request fails before it is sent.
            HttpUrl target = HttpUrl.get(backend);
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
