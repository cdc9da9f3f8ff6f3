/*
 * Page-load lifecycle callbacks, each passing the web view that raised it: start, finish, error
 * details, progress and received title.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 网页加载过程回调
 */
public interface IPageProgress {
    void onPageStarted(IMaiaWebView webView, String url);

    void onPageFinished(IMaiaWebView webView, String url);

    void onPageError(IMaiaWebView webView, int errorCode, String description, String failingUrl, String url);

    void onPageProgressChanged(IMaiaWebView webView, int newProgress);

    void onReceivedTitle(IMaiaWebView webView, String title);
}
