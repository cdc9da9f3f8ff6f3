// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {
    public static int progressControl;

    public static void initJSMonitor(WebView webView, int options) { }
}
