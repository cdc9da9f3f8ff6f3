/*
 * Single-method hook that maps a resource request context to an optional substitute response.
 */
package com.calsalia.app.maia.base.common.webkit;

import android.webkit.WebResourceResponse;

/**
 * 资源请求拦截器，返回null表示不拦截
 */
public interface RequestInterceptor {
    WebResourceResponse process(WebResourceContext context);
}
