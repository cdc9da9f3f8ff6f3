/*
 * Process-wide holder for one WebViewClient and one WebChromeClient for each of two engines: the
 * Android framework WebView and the com.tencent.smtt.sdk one. All four fields are null until their
 * setter runs, and each setter replaces whatever was stored before. The fields are public, so they
 * can also be assigned directly, bypassing the setters.
 */
package com.calsalia.app.maia.webkit.common;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class BridgeClientProvider {

    public com.tencent.smtt.sdk.WebViewClient mX5WebViewClient;
    public com.tencent.smtt.sdk.WebChromeClient mX5WebChromeClient;
    public WebViewClient mWebViewClient;
    public WebChromeClient mWebChromeClient;

    public static BridgeClientProvider getInstance(){
        return BridgeClientProvider.InstanceHolder.sInstance;
    }

    /**
     * The instance is created when InstanceHolder is first loaded, which the first getInstance()
     * call triggers. JVM class initialization runs once, so every caller gets the same object.
     */
    public static class InstanceHolder{
        public static BridgeClientProvider sInstance = new BridgeClientProvider();
    }

    private BridgeClientProvider(){

    }

    public com.tencent.smtt.sdk.WebViewClient getX5WebViewClient() {
        return mX5WebViewClient;
    }

    public com.tencent.smtt.sdk.WebChromeClient getX5WebChromeClient() {
        return mX5WebChromeClient;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setX5WebViewClient(com.tencent.smtt.sdk.WebViewClient mX5WebViewClient) {
        this.mX5WebViewClient = mX5WebViewClient;
    }

    public void setX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient mX5WebChromeClient) {
        this.mX5WebChromeClient = mX5WebChromeClient;
    }

    public void setWebViewClient(WebViewClient mWebViewClient) {
        this.mWebViewClient = mWebViewClient;
    }

    public void setWebChromeClient(WebChromeClient mWebChromeClient) {
        this.mWebChromeClient = mWebChromeClient;
    }
}
