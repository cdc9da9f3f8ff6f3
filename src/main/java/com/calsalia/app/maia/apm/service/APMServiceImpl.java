/*
 * ARouter provider registered at /maia_apm/service/apm that exposes APMManager through the
 * APMService interface. init only stores the context. Every other method forwards to the matching
 * static APMManager call, so all instances share APMManager's static keys, hosts and isInit flag.
 * initAPM, initAPM(config) and setUserAccount pass the stored context along, so init must run
 * first or they receive null.
 */
package com.calsalia.app.maia.apm.service;

import android.content.Context;

import com.calsalia.app.maia.apm.manager.APMManager;
import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.config.APMConfig;
import com.tencent.smtt.sdk.WebView;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Map;

/**
 * APM
 */

@Route(path = "/maia_apm/service/apm")
public class APMServiceImpl implements APMService {
    /**
     * Set in init, which ARouter calls once when it creates the provider.
     */
    public Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void initAPM() {
        // Uses manifest meta-data unless optionConfig was called on APMManager beforehand.
        APMManager.init(mContext);
    }

    @Override
    public void initAPM(APMConfig config) {
        APMManager.initWithConfig(mContext,config);
    }

    @Override
    public void setUserAccount(String userName) {
        APMManager.setUserAccount(mContext,userName);
    }

    @Override
    public void leaveBreadcrumb(String msg) {
        APMManager.leaveBreadcrumb(msg);
    }

    @Override
    public void reportError(String errorName, Exception e, Map<String, Object> carryDatas) {
        APMManager.reportError(errorName, e, carryDatas);
    }

    @Override
    public void reportError(String errorName, Map<String, Object> carryDatas) {
        APMManager.reportError(errorName, carryDatas);
    }

    @Override
    public void addWebViewBridge(WebView x5WebView) {
        APMManager.addWebViewBridge(x5WebView);
    }

    @Override
    public void initJSOpportunity() {
        APMManager.initJSOpportunity();
    }

    @Override
    public void initJSMonitor(android.webkit.WebView webView, int options) {
        APMManager.initJSMonitor(webView, options);
    }

    @Override
    public void initJSMonitorX5(WebView webView, int options) {
        APMManager.initJSMonitorX5(webView, options);
    }

    @Override
    public void setCustomOnResumeEndIns(String string) {
        APMManager.setCustomOnResumeEndIns(string);
    }

    @Override
    public String apmSDKVersion() {
        return APMManager.apmSDKVersion();
    }
}
