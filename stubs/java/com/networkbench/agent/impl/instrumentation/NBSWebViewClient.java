// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
