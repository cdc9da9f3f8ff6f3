package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.webkit.common.TypeStatus;

/**
 * 导航栏设置
 *
 */
public interface INavigationListener {

    void showIndicator();

    void hideIndicator();

    /**
     * 隐藏状态栏
     */
    void hideStatusBar();

    /**
     * 显示状态栏
     */
    void showStatusBar();

    /**
     * JS回调接口
     *
     * @param message   消息对象
     * @param typeStatus 状态
     */
    void jsCallBack(Message message, TypeStatus typeStatus);

    /**
     * web执行java方法后回调
     *
     * @param json 本地回调JSON数据
     */
    void setJsResult(String json);

    /**
     * 跳转到另一个Web页面
     *
     * @param content    基本内容
     * @param webUrl     页面地址
     * @param webWin     窗口模式
     */
    void jumpToWeb(String content, String webUrl, int webWin, int type, int showBackButton, int closeButton, int moreButton, boolean reloadWholePage, boolean shareButton, boolean callbackCrossDomain, boolean needLogin);

    /**
     * 退出当前页面
     */
    void goBack();

    void reLoad();

}
