/*
 * Pairs a page name with a list of view items; WaterMarkStack turns an instance into Gson JSON,
 * encrypts it and stores it in each upload record.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 埋点元素加密参数
 */
public class WMEncryptModel implements Serializable {

    /**
     * 当页面名称
     */
    public String pageName;

    /**
     * 页面显示内容
     */
    public List<WMEncryptItemModel> pageContent;

    /**
     * Creates the list on first use, so getPageContent returns null until an add or a setter runs.
     */
    public void addPageContent(WMEncryptItemModel encryptItemModel) {
        if (pageContent == null) {
            pageContent = new ArrayList<>();
        }
        pageContent.add(encryptItemModel);
    }

    public List<WMEncryptItemModel> getPageContent() {
        return pageContent;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageContent(List<WMEncryptItemModel> pageContent) {
        this.pageContent = pageContent;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
