/*
 * Abstract screen that shows a web page inside TitleActivity's content container. onCreate
 * inflates the web layout, blanks the title, finds the views, applies the WebView settings and
 * then loads the page, in that order because each step uses what the previous one set up. loadData
 * installs a chrome client that feeds the progress bar and passes page titles to the subclass, and
 * a web client that switches between the WebView and an empty view through the isError flag. Back
 * presses walk the WebView history before leaving the activity.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.common.web.MyWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * 带title的自定义webview基类
 */
@NBSInstrumented
public abstract class WebViewActivity extends TitleActivity {

    public MyWebChromeClient webChromeClient;

    public ProgressBar pbLoading;
    public TextView tvEmptyView;
    public WebView webView;

    // config
    public boolean isProgressBarShow = true;
    /**
     * Set true when a page finishes without error and false when an error is shown; nothing here
     * reads it.
     */
    public boolean isSuccess = false;
    /**
     * Raised by showLoadUrlErrorHint and cleared by the next onPageFinished, which then keeps the
     * error view up.
     */
    public boolean isError = false;

    /**
     * 返回webview标题
     *
     * @return 标题
     */
    public abstract String getActivityTitle();

    /**
     * 获取本地页面路径，与getHtmlPageData()方法互斥
     *
     * @return 本地路径
     */
    public String getLocalPagePath() {

        // A non-empty value makes loadData load this URL and ignore getHtmlPageData.
        return "";
    }

    /**
     * 获取页面的HTML数据，与getLocalPagePath()方法互斥
     *
     * @return HTML数据
     */
    public String getHtmlPageData() {

        return "";
    }

    public WebView getWebView() {

        return webView;
    }

    /**
     * 标题title变更时的回调
     * <p>
     * 在{@link MyWebChromeClient}收到非空标题时被调用
     */
    public abstract void onWebViewTitleChanged(WebView webView, String title);

    private void doBack() {

        // Goes back one page while the WebView has history; only then does back leave the
        // activity. Because TitleActivity's home arrow calls onBackPressed, the arrow follows the
        // same rule.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void initSettings() {

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);

        // 缩放至屏幕的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initViews() {

        webView = (WebView) findViewById(R.id.webview);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        tvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
    }

    public void loadData() {

        // Shows the bar before the load starts; setProgressBarShow must run before this to
        // suppress it.
        if (isProgressBarShow) {
            pbLoading.setVisibility(View.VISIBLE);
        }

            webChromeClient = new MyWebChromeClient(this, webView) {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    super.onProgressChanged(view, newProgress);
                    pbLoading.setProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {

                    super.onReceivedTitle(view, title);
                    if (!TextUtils.isEmpty(title)) {
                        // Only non-empty titles are passed on, and the WebView's current title is
                        // sent rather than the callback argument.
                        onWebViewTitleChanged(view, view.getTitle());
                    }
                }
            };
            webView.setWebChromeClient(webChromeClient);

            NBSWebViewClient webViewClient = new NBSWebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    pbLoading.setVisibility(View.GONE);
                    // An error during this load leaves the WebView hidden with the empty view
                    // shown; the flag is reset so the next load starts clean.
                    if (isError) {
                        isError = false;
                        pbLoading.setVisibility(View.GONE);
                        tvEmptyView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    } else {
                        isSuccess = true;
                        pbLoading.setVisibility(View.GONE);
                        tvEmptyView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);

                    if (isProgressBarShow) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // From API 23 the request-based overload below reports errors, so returning
                    // here keeps one failure from being handled twice.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        return;
                    }

                    showLoadUrlErrorHint(view, failingUrl);
                }

                @TargetApi(23)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request,
                                            WebResourceError error) {

                    super.onReceivedError(webView, request, error);
                    // Only main-frame failures swap in the error view; a failed image or script
                    // leaves the page up.
                    if (request.isForMainFrame()) {
                        showLoadUrlErrorHint(webView, request.getUrl().toString());
                    }
                }
            };
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(webViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
            }

        // A non-empty local path wins; otherwise the HTML from getHtmlPageData is loaded as UTF-8
        // with empty base and history URLs.
        if (!TextUtils.isEmpty(getLocalPagePath())) {
            webView.loadUrl(getLocalPagePath());
        } else {
            webView.loadDataWithBaseURL("", getHtmlPageData(), "text/html", "utf-8", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is handed to the chrome client created in loadData.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        doBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.maia_core_activity_webview);
        // Stays blank until the page reports its title through onWebViewTitleChanged.
        setTitleText("");
        initViews();
        initSettings();
        loadData();
    }

    /**
     * 设置是否显示进度条
     *
     * @param isProgressBarShow 是否显示
     */
    public void setProgressBarShow(boolean isProgressBarShow) {

        this.isProgressBarShow = isProgressBarShow;
    }

    /**
     * 加载url出错，需要显示的界面
     *
     * @param failingUrl 失败地址
     */
    private void showLoadUrlErrorHint(final WebView webView, final String failingUrl) {

        // The flag makes the onPageFinished that follows a failed load keep this error view
        // instead of showing the WebView.
        isError = true;
        isSuccess = false;
        tvEmptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Each error replaces the listener, so a tap retries the most recent failing URL.
        tvEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                NBSActionInstrumentation.onClickEventEnter(view, this);
                tvEmptyView.setVisibility(View.GONE);
                // The outer field is named because the parameter shadows it; the WebView stays
                // hidden until the retry's onPageFinished runs without an error.
                WebViewActivity.this.webView.loadUrl(failingUrl);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
