/*
 * Routable APM contract in the base package that callers obtain through ARouter, with
 * APMServiceImpl forwarding each call to APMManager. initAPM or initAPM(config) has to run before
 * the WebView bridge and JS monitor calls, which otherwise do nothing.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.config.APMConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * APM
 */
public interface APMService extends IProvider {

    @Override
    void init(Context context);

    void initAPM();

    void initAPM(APMConfig config);

    void setUserAccount(String userName);

    void leaveBreadcrumb(String msg);

    void reportError(String errorName, Exception e, Map<String, Object> carryDatas);

    void reportError(String errorName, Map<String, Object> carryDatas);

    void addWebViewBridge(WebView x5WebView);

    void initJSOpportunity();

    void initJSMonitor(android.webkit.WebView webView, int options);

    void initJSMonitorX5(WebView webView, int options);

    void setCustomOnResumeEndIns(String string);

    String apmSDKVersion();

}
