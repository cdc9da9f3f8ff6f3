package com.calsalia.app.maia.base.entity;

import android.content.Context;
import android.view.View;

import com.calsalia.app.maia.webkit.IBridgehandler;

import java.util.Map;

/**
 * Error and success are separate flags with separate setters. Nothing here keeps them consistent,
 * so one being false does not imply the other is true.
 */
public interface IMaiaWebView {

    /**
     * 返回webview
     *
     * @return
     */
    View getWebView();

    /**
     * 加载数据
     *
     * @param url
     */
    void loadUrl(String url);

    /**
     * Same as loadUrl(String), but also sends the given extra HTTP headers with the request.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * 获取当前地址
     *
     * @return
     */
    String getUrl();

    /**
     * 添加Js桥接方法
     *
     * @param object
     * @param name
     */
    void addJavascriptInterface(Object object, String name);

    /**
     * 注册处理函数
     *
     * @param handlerName
     * @param handler
     */
    void registerHandler(String handlerName, IBridgehandler handler, IBridgehandler defaultHandler);

    /**
     * 反注册处理函数
     *
     * @param handlerName
     */
    void unRegisterHandler(String handlerName);

    Map<String, IBridgehandler> getQuickJsHandlers();

    Map<String, IBridgehandler> getCurrentPageHandlers();

    void setCurrentPageHandlers(Map<String, IBridgehandler> handlerMap);

    /**
     * Intended to be paired with setCurrentPageHandlers() when the page changes.
     */
    void clearCurrentPageHandlers();

    /**
     * 是否能进行回退栈
     *
     * @return true  --  表示能进行回退
     */
    boolean canGoBack();

    /**
     * 后退操作
     * <p>
     * 操作前，调用方法canGoBack判断是否能进行回退操作
     */
    void goBack();

    /**
     * 清除历史记录
     */
    void clearHistory();

    /**
     * 设置加载状态
     *
     * @param isError 是否加载失败
     */
    void setError(boolean isError);

    /**
     * 是否加载失败
     *
     * @return true --  表示加载错误
     */
    boolean isError();

    /**
     * 是否加载成功
     *
     * @return
     */
    boolean isSuccess();

    /**
     * 设置加载成功状态
     *
     * @param success
     */
    void setSuccess(boolean success);


    Context getContext();


}
