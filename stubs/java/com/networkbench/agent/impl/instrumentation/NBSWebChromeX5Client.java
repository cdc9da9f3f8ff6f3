// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl.instrumentation;

import com.tencent.smtt.sdk.WebView;

public class NBSWebChromeX5Client {
    public static void addWebViewBridge(WebView webView) { }
    public static void initJSMonitorX5(WebView webView, int options) { }
}
