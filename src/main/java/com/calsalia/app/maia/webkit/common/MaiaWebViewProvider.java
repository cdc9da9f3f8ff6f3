/*
 * Routes a web view to the adapter hook that matches its concrete class, one for BridgeWebView and
 * one for BridgeX5WebView, and then calls after. The single shared instance holds no state.
 * Callers subclass DetectInterceptAdapter and override only the hooks they need.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;

/**
 * 按web内核类型分发：系统内核走onDetect(BridgeWebView)，X5内核走onDetect(BridgeX5WebView)，之后都走after
 */
public class MaiaWebViewProvider {
    private static final MaiaWebViewProvider INSTANCE = new MaiaWebViewProvider();

    public static MaiaWebViewProvider getInstance() {
        return INSTANCE;
    }

    public void detect(IMaiaWebView maiaWebView, DetectInterceptAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // A view of neither class reaches no onDetect hook, but after below is still called for
        // it.
        if (maiaWebView instanceof BridgeWebView) {
            adapter.onDetect((BridgeWebView) maiaWebView);
        } else if (maiaWebView instanceof BridgeX5WebView) {
            adapter.onDetect((BridgeX5WebView) maiaWebView);
        }
        adapter.after(maiaWebView);
    }

    /**
     * Every hook is empty by default, so a subclass only overrides what it needs.
     */
    public static class DetectInterceptAdapter {
        public void onDetect(BridgeWebView webView) {
        }

        public void onDetect(BridgeX5WebView webView) {
        }

        public void after(IMaiaWebView maiaWebView) {
        }
    }
}
