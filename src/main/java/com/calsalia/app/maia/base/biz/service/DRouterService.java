/*
 * Contract for the dynamic routing provider. Route data is loaded by initDRouter, syncData or
 * syncLocalFile from a URL, a raw resource, a file name, a File or a stream, and each load reports
 * a directory or an error code through SyncDataCallback. navigationOpenPage turns an originUrl
 * into a page, optionally with a Bundle and WebView parameters, while navigation and getRouterInfo
 * work from an openType.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.DRouterItemModel;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 动态路由initDRouter(),同步Router数据syncData()，打开页面originUrl参数化，跳转params参数化
 */
public interface DRouterService extends IProvider {

    @Override
    void init(Context context);

    void initDRouter(Context context);

    void initDRouter(Context context, String url, SyncDataCallback callback);

    void initDRouter(Context context, int resId, SyncDataCallback callback);

    void syncData();

    void syncData(SyncDataCallback callback);

    void syncLocalFile(Context context, @RawRes int resId, SyncDataCallback callback);

    void syncLocalFile(Context context, String fileName, SyncDataCallback callback);

    void syncLocalFile(File file, SyncDataCallback callback);

    void syncLocalFile(InputStream inputStream, SyncDataCallback callback);

    void navigationOpenPage(Context context, String originUrl, @NonNull NavigationOpenPageCallback callback);

    void navigationOpenPage(Context context, String originUrl, Bundle params, Map<String, String> webViewParam, @NonNull NavigationOpenPageCallback callback);

    void navigationOpenPage(Context context, String originUrl, Map<String, String> webViewParam, @NonNull NavigationOpenPageCallback callback);

    void navigation(String openType, @NonNull NavigationCallback callback);

    DRouterItemModel getRouterInfo(String openType);

    interface NavigationCallback {

        /**
         * Success yields a file path and an int type rather than an opened page.
         */
        void onSuccess(String filepath, int type);

        void onFailed();
    }

    interface NavigationOpenPageCallback {

        void onSuccess();

        /**
         * Failure hands back the ARouter Postcard, so the caller receives the route that failed
         * together with the code and message.
         */
        void onFailed(int code,String msg, Postcard postcard);
    }

    interface SyncDataCallback {

        void onSuccess(String fileDir);

        void onFailed(int code, String msg);
    }

}
