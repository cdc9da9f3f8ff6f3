/*
 * Lists the four kinds of mini app page an activity can host, each with a display label;
 * BaseMiniAppActivity reads them by ordinal from intent extras, so the constant order matters.
 */
package com.calsalia.app.maia.webkit.type;

/**
 * 页面类型
 */
public enum PageCellType {

    /**
     * 小程序一级页面
     */
    ENTRY_PAG("一级页面"),

    /**
     * 小程序二级页面
     */
    SECONDARY_PAG("二级页面"),

    /**
     * 小程序指定页面
     */
    RELAUNCH_PAG("指定页面"),

    /**
     * 小程序重定向页面
     */
    REDIRECT_PAG("重定向页面");

    public String mName;

    PageCellType(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
