/*
 * Builds the address of the remote feedback page and opens it in the in-app web page registered at
 * the feedback page route, passing the URL and display flags in a Bundle. init must run first: it
 * stores the Context used for toasts and navigation and reads the system id and optional host
 * override from manifest meta-data. Both showPage variants share one URL layout of host, PATH and
 * a formatted QUERY; showGuide instead opens a caller-given URL as it is.
 */
package com.calsalia.app.maia.feedback.biz.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.feedback.R;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * <p>
 * 问题反馈模块服务实现类
 *
 */
@Route(path = "/maia_feedback/service/feedback")
public class FeedbackServiceImpl implements FeedbackService {
    /**
     * 针对服务器的URL组成 Host
     */
    public static final String HOST  = "https://service-desk.example";
    /**
     * 针对服务器的URL组成 path
     */
    public static final String PATH  = "/readydesk-restServer/appInterfaceServlet";
    /**
     * 针对服务器的URL组成 Query
     */
    public static final String QUERY = "?sysId=%s&usercode=%s";

    /**
     * Set only by init; a show call made before init passes null to the toast and navigation
     * calls.
     */
    public Context ctx;
    public String  sysId;
    /**
     * Optional override; when it is empty, the HOST constant is used in its place.
     */
    public String  host;

    @Override
    public void init(Context context) {
        LogUtils.d("init");
        this.ctx = context;
        this.sysId = (String) AppUtils.readMetaData(context, "MAIA_FEEDBACK_SYSID");
        this.host = (String) AppUtils.readMetaData(context, "MAIA_FEEDBACK_HOST");
    }

    @Override
    public void showGuide(String guideUrl) {
        if (TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("guideUrl is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        LogUtils.d(guideUrl);

        Bundle bundle = new Bundle();
        bundle.putString("page_param_url", guideUrl);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);
        // No guide-button flag is set here, so the opened page shows no guide button.
        Postcard postcard = ARouter.getInstance().build("/maia_feedback/page/feedback");
        postcard.with(bundle);
        postcard.navigation(ctx);
    }

    @Override
    public void showPage(String userCode) {
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }

        // Example: with no host meta-data, sysId S1 and userCode u42, the URL is HOST, then PATH,
        // then ?sysId=S1&usercode=u42.
        String url = (TextUtils.isEmpty(host) ? HOST : host) + PATH + String.format(QUERY, sysId, userCode);
        LogUtils.d(url);

        Bundle bundle = new Bundle();
        bundle.putString("page_param_url", url);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);
        Postcard postcard = ARouter.getInstance().build("/maia_feedback/page/feedback");
        postcard.with(bundle);
        postcard.navigation(ctx);
    }

    @Override
    public void showPage(String userCode, String guideUrl) {
        // An empty guideUrl also ends here, with the same log text.
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode) || TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }

        String url = (TextUtils.isEmpty(host) ? HOST : host) + PATH + String.format(QUERY, sysId, userCode);
        LogUtils.d(url);

        Bundle bundle = new Bundle();
        bundle.putString("page_param_url", url);
        bundle.putBoolean("page_param_show_progress", true);
        bundle.putBoolean("page_param_show_title", true);
        // These two extras make the page show a right-hand title button that reopens guideUrl
        // through showGuide.
        bundle.putBoolean("page_param_show_guide_button", true);
        bundle.putString("page_param_guide_url", guideUrl);
        Postcard postcard = ARouter.getInstance().build("/maia_feedback/page/feedback");
        postcard.with(bundle);
        postcard.navigation(ctx);
    }
}
