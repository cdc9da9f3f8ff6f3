/*
 * Takes a tips string and a URL through two separate setters.
 */
package com.calsalia.app.maia.dxc.listener;

/**
 * 浮层内容视图接收提示语与跳转地址
 */
public interface DxcFloatingWatcher {

    void setTips(String tips);

    void setUrl(String url);
}
