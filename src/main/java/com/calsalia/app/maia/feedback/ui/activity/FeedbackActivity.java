/*
 * Shows a web page whose URL, title bar, progress bar and optional guide button are driven by
 * route extras. onCreate injects the extras into the public fields, then lets the parent activity
 * set up before it applies the flags. The guide button calls back into FeedbackService.showGuide,
 * which reopens this same route on guideUrl.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.ui.activity.WebViewActivity;
import com.calsalia.app.maia.feedback.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 消息反馈
 */
@Route(path = "/maia_feedback/page/feedback")
public class FeedbackActivity extends WebViewActivity {

    /**
     * Page address returned by getLocalPagePath; it is filled from page_param_url.
     */
    public String url;
    public String title;
    public TextView tvRightView;
    public boolean showProgress;
    public boolean showTitle;
    public String guideUrl;
    public boolean showGuideBtn;

    @Override
    public String getLocalPagePath() {
        return url;
    }

    @Override
    public String getActivityTitle() {
        // Null and empty titles both become an empty string; afterwards the title follows the
        // loaded page through onWebViewTitleChanged.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public TextView getTvRightView() {
        return tvRightView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注入路由参数
        ARouter.getInstance();
        // Injection runs before super.onCreate, so the fields already hold the routed values if
        // the parent's creation asks for the page path or title.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        tvRightView = findViewById(R.id.tv_title_right_btn);
        LogUtils.i("url|" + url + "|" + guideUrl);
        setProgressBarShow(showProgress);
        if (showTitle) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
        if (showGuideBtn) {
            tvRightView.setText(R.string.maia_feedback_title_guide);
            getTvRightView().setVisibility(View.VISIBLE);
            getTvRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reopened guide page has no guide button, since showGuide does not set
                    // that flag.
                    RouteProvider.getInstance().getService(FeedbackService.class).showGuide(guideUrl);
                }
            });
        } else {
            getTvRightView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onWebViewTitleChanged(WebView webView, String title) {
        setTitleText(title);
    }
}
