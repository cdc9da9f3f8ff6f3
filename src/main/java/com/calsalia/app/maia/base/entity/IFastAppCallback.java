/*
 * Callback a page uses to load an offline-package URL, with a cache flag.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 离线包(快应用)页面回调标记接口
 */
public interface IFastAppCallback {
    void doLoadFastApp(String url, boolean isCacheUrl);
}
