/*
 * Handles each WebView resource request by asking BridgeUtil for a locally supplied response,
 * writing one pipe-separated debug line describing the request, and returning that response. It
 * returns null when BridgeUtil supplied none, leaving the request to normal loading.
 */
package com.calsalia.app.maia.webkit.interceptor.webkit;

import android.os.Build;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.common.webkit.WebResourceContext;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

public class WebResourceInterceptor implements RequestInterceptor {
    /**
     * Static factory that returns a new, stateless instance on each call.
     */
    public static WebResourceInterceptor create() {
        return new WebResourceInterceptor();
    }

    @Override
    public WebResourceResponse process(WebResourceContext context) {

        // The lookup happens before logging, so the log line is written whether or not a local
        // response was found.
        WebResourceResponse response = BridgeUtil.getInterceptWebResourceResponse(context.getContext(), context.getUri(), context.isFileScheme());

        StringBuilder log = new StringBuilder("WebResourceRequest");
        // The redirect flag is added only on Android N (API 24) and above, so on older devices the
        // log line has one field fewer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            log.append("|").append(context.isRedirect());
        }
        // Produces a line such as "WebResourceRequest|false|<uri>|GET|{headers as JSON}".
        log.append("|").append(context.getUri())
                .append("|").append(context.getMethod())
                .append("|").append(JSON.toJSONString(context.getHeaders()));
        LogUtils.d(log.toString());

        if (response != null) {
            return response;
        }
        return null;
    }
}
