/*
 * Holds HTTP client settings in public fields and has no behaviour of its own. create sets the
 * cache, logging, timeout, certificate and retry defaults. The parameter maps, Gson, converter and
 * interceptor lists and baseUrl stay null until a caller assigns them.
 */
package com.calsalia.app.maia.base.common.http;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import retrofit2.Converter;

public class HttpConfig {
    /**
     * 默认的请求参数
     */
    public Map<String, String> urlParams;
    public Map<String, String> headerParams;
    public Map<String, String> bodyParams;
    /**
     * 是否开启缓存
     */
    public boolean cacheEnable;
    public Gson gson;
    public List<Converter.Factory> converterList;
    public List<Interceptor> interceptors;
    public List<Interceptor> networkInterceptors;
    /**
     * 是否开启日志打印
     */
    public boolean loggerEnable;
    /**
     * 日志打印级别
     */
    public HttpLogLevel logLevel;

    /**
     * call 请求超时
     */
    public long timeoutCall;
    /**
     * connect请求超时
     */
    public long timeoutConnect;
    /**
     * read请求超时
     */
    public long timeoutRead;
    /**
     * write请求超时
     */
    public long timeoutWrite;
    /**
     * 基础url
     */
    public String baseUrl;
    /**
     * 是否开启证书校验
     */
    public boolean isSSLVerityEnable;
    /**
     * 连接重试次数
     */
    public int maxConnectRetryNum;

    /**
     * Any field not assigned here keeps its Java default, so a consumer must treat null maps,
     * lists, gson and baseUrl as unset.
     */
    public static HttpConfig create() {
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheEnable = false;
        httpConfig.loggerEnable = false;
        httpConfig.logLevel = HttpLogLevel.HEADERS;
        httpConfig.timeoutCall = NetworkConfig.TIMEOUT_CALL;
        httpConfig.timeoutConnect = NetworkConfig.TIMEOUT_CONNECT;
        httpConfig.timeoutRead = NetworkConfig.TIMEOUT_READ;
        httpConfig.timeoutWrite = NetworkConfig.TIMEOUT_WRITE;
        httpConfig.isSSLVerityEnable = true;
        httpConfig.maxConnectRetryNum = 2;
        return httpConfig;
    }
}
