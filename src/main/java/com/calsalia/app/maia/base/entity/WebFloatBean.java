/*
 * Serializable float-window config with public fields and matching bean accessors, so the whole
 * object can pass between pages in an Intent or Bundle.
 */
package com.calsalia.app.maia.base.entity;

import java.io.Serializable;

/**
 * 浮窗页面配置
 */
public class WebFloatBean implements Serializable {
    /**
     * The same id is also passed as a separate argument to IMaiaFloatWindowCallback.onPageOpen
     * alongside this bean.
     */
    public String floatWindowId;
    public String imageUrl;
    public String title;
    public String type;
    public String url;
    /**
     * Stays 0 until set.
     */
    public int currentStackActivitySize;
    public String stackName;

    public String getFloatWindowId() {
        return floatWindowId;
    }

    public void setFloatWindowId(String floatWindowId) {
        this.floatWindowId = floatWindowId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurrentStackActivitySize() {
        return currentStackActivitySize;
    }

    public void setCurrentStackActivitySize(int currentStackActivitySize) {
        this.currentStackActivitySize = currentStackActivitySize;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }
}
