/*
 * Callbacks that a hosting web screen implements so page-side calls can drive native behaviour:
 * the loading indicator, the status bar, going back or locking back, reloading, closing, passing
 * results to the page and opening another web page.
 */
package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.handler.TypeStatus;

import java.util.HashMap;

/**
 * web端可调用的接口
 */
public interface INavigationListener {

    void showIndicator();

    void setJsResult(String result);

    /**
     * web端调用的原生页面事件
     * @param message 路由
     * @param callBack 是否有结果回调给web
     */
    void jsCallBack(Message message, TypeStatus callBack);

    void goBack();

    void lockBack(boolean isLockBack);

    void hideIndicator();

    void close();

    void showStatusBar();

    void hideStatusBar();

    void reLoad();

    /**
     * Opens another web page; the int and boolean arguments carry that page's title, colour,
     * caching, progress bar, cookie and orientation settings, and extras carries additional string
     * pairs.
     */
    void jumpToWeb(String url, String title, int titleMode, int statusBarColor, int titleBarColor, int titleTextColor, int statusBarLightMode,
                   boolean autoCache, boolean showProgressBar, boolean slowShowRefreshBar, boolean openLongforCookie,
                   int orientation, HashMap<String, String> extras);
}
