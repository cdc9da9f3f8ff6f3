/*
 * Serializable bottom-dialog button.
 */
package com.calsalia.app.maia.base.entity;

import java.io.Serializable;

/**
 * 浮窗底部弹框的按钮：业务按钮点击时执行js，平台按钮点击时回调callback
 */
public class WebBottomButtonBean implements Serializable {
    public String title;
    public String icon;
    public String js;
    public String currentUrl;
    /**
     * transient, so a deserialized bean has a null callback until it is set again.
     */
    public transient Callback callback;

    public interface Callback {
        void onClick(WebBottomButtonBean bean, int pos);
    }
}
