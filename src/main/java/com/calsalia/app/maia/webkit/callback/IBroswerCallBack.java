/*
 * Takes the status color, title text color, title bar color and a light-mode flag to style a
 * browser page.
 */
package com.calsalia.app.maia.webkit.callback;

/**
 * 浏览器样式桥接方法
 */
public interface IBroswerCallBack {

    void setTitle(int statusColor, int titleTextColor, int titleBarColor, boolean lightMode);
}
