/*
 * Host hook that receives the chosen float-window config together with its id.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 浮窗列表点击后由宿主打开对应页面
 */
public interface IMaiaFloatWindowCallback {
    void onPageOpen(WebFloatBean bean, String floatWindowId);
}
