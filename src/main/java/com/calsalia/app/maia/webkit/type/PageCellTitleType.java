/*
 * Lists the two kinds of mini app page title, each with a display label that getName returns.
 */
package com.calsalia.app.maia.webkit.type;

/**
 * 页面头部类型
 */
public enum PageCellTitleType {
    /**
     * 小程序一级页面标题
     */
    ENTRY_PAG("一级页面标题"),

    /**
     * 小程序二级页面标题
     */
    SECONDARY_PAG("二级页面标题");

    public String mName;

    PageCellTitleType(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
