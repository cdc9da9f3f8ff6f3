/*
 * A mutable, serializable pair of a view id and its displayed text; WMEncryptModel gathers these
 * as one page's content.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;

/**
 * 埋点元素加密参数
 */
public class WMEncryptItemModel implements Serializable {

    /**
     * viewId
     */
    public String viewId;

    /**
     * 视图文案
     */
    public String viewText;

    /**
     * Both values are stored unchecked, so either may be null.
     */
    public WMEncryptItemModel(String viewId, String viewText) {
        this.viewId = viewId;
        this.viewText = viewText;
    }

    public String getViewId() {
        return viewId;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }
}
