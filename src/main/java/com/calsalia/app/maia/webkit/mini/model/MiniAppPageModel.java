/*
 * Per-page window settings for a mini app, held by MiniAppConfigModel in its pages map keyed by
 * page path. All values are strings, including disableScroll, so the true/false values its comment
 * lists are text, not booleans. Only miniAppKey has a setter, and MiniAppConfigModel.addPage sets
 * it to the owning mini app's key when the page is added.
 */
package com.calsalia.app.maia.webkit.mini.model;

import java.io.Serializable;

public class MiniAppPageModel implements Serializable {

    /**
     * Null until set, and addPage overwrites any existing value.
     */
    public String miniAppKey;
    /**
     * 窗口的背景色。
     * 合法值	十六进制颜色（如 #ff0000）
     */
    public String backgroundColor;
    /**
     * 导航栏标题文字内容。
     */
    public String navigationBarTitleText;
    /**
     * 导航栏标题颜色，仅支持 black / white。
     * 合法值	black、white
     */
    public String navigationBarTextStyle;
    /**
     * 导航栏背景颜色。
     * 合法值	十六进制颜色（如 #000000）
     */
    public String navigationBarBackgroundColor;
    /**
     * 导航栏样式，仅支持以下值：
     * default 默认样式
     * custom 自定义导航栏，只保留右上角胶囊状的按钮。
     * 合法值	default、custom
     */
    public String navigationStyle;
    /**
     * 屏幕旋转设置，支持 auto / portrait / landscape
     * 合法值	auto、portrait、landscape
     */
    public String pageOrientation;
    /**
     * 是否禁止屏幕滚动
     * 合法值	true、false
     */
    public String disableScroll;


    public String getMiniAppKey() {
        return miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }


    public String getNavigationBarTitleText() {
        return navigationBarTitleText;
    }


    public String getNavigationBarTextStyle() {
        return navigationBarTextStyle;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }


    public String getNavigationStyle() {
        return navigationStyle;
    }


    public String getPageOrientation() {
        return pageOrientation;
    }

    public String getDisableScroll() {
        return disableScroll;
    }

}
