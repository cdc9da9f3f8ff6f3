/*
 * Bundles the details of one WebView resource request (context, view, URI, HTTP method, headers,
 * and the redirect and file-scheme flags) into a single object. The constructor and createPostcard
 * both store the arguments as given, and the getters return the same references, so the headers
 * map is the very map the caller passed in.
 */
package com.calsalia.app.maia.base.common.webkit;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Map;

/**
 * Desc: 网络请求上下文封装
 */

public class WebResourceContext {
    public Context context;
    public WebView view;
    public Uri uri;
    public String method;
    public Map<String, String> headers;
    public boolean isRedirect;
    public boolean isFileScheme;

    public WebResourceContext(Context context, WebView view, Uri uri, String method, Map<String, String> headers, boolean isRedirect, boolean isFileScheme) {
        this.context = context;
        this.view = view;
        this.uri = uri;
        this.method = method;
        this.headers = headers;
        this.isRedirect = isRedirect;
        this.isFileScheme = isFileScheme;
    }

    /**
     * Static factory equivalent to the constructor; it stores the arguments without validation, so
     * null values pass straight through to the getters.
     */
    public static WebResourceContext createPostcard(Context context, WebView view, Uri uri, String method, Map<String, String> headers, boolean isRedirect, boolean isFileScheme) {
        return new WebResourceContext(context, view, uri, method, headers, isRedirect, isFileScheme);
    }

    public Context getContext() {
        return context;
    }

    public WebView getView() {
        return view;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public boolean isFileScheme() {
        return isFileScheme;
    }
}
