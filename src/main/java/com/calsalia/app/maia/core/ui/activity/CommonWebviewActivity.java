/*
 * Generic routed web page: ARouter injects the url, progress, title-bar and title arguments into
 * the public fields, and WebViewActivity then loads that url as the local page path.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calsalia.app.maia.base.util.LogUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 通用webview页面
 */
@Route(path = "/maia/page/webview")
public class CommonWebviewActivity extends WebViewActivity {

    /**
     * 本地页面路径
     */
    public String url;

    /**
     * 是否显示加载进度条
     */
    public boolean showProgress;

    /**
     * 是否显示title bar
     */
    public boolean showTitle;

    /**
     * 标题
     */
    public String title;

    @Override
    public String getActivityTitle() {

        // A null or empty title gives an empty string.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    @Override
    public String getLocalPagePath() {

        return url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 注入路由传入的参数
        ARouter.getInstance();
        // Injection must come before super.onCreate, because WebViewActivity.onCreate loads the
        // page at once and reads url through getLocalPagePath.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);

        LogUtils.i("url|" + url);

        setProgressBarShow(showProgress);
        if (showTitle) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    @Override
    public void onWebViewTitleChanged(WebView webView, String title) {

        // Titles reported by the page replace the toolbar title.
        setTitleText(title);
    }
}
