/*
 * Page-side callbacks for float window bridge commands: configuring custom bottom buttons with a
 * script, showing the action sheet, and adding the float window.
 */
package com.calsalia.app.maia.webkit.floatwindow.bridge;

import com.calsalia.app.maia.base.entity.WebBottomButtonBean;

import java.util.List;

/**
 * floatWindow 桥接命令的页面回调
 */
public interface IFloatWindowCallBack {
    void configCustom(List<WebBottomButtonBean> bottomButtonBeans, String js);

    void showAction(String js);

    void addFloatWindow(String js);
}
