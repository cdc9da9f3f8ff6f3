/*
 * Callback that bridge messages use to drive a page's navigation bar: reading and setting its
 * mode, setting the title and title mode, setting the left title, and replacing the left buttons,
 * the right buttons or both together, where setButtons also takes a cleanBack flag.
 */
package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.Message;

import java.util.List;

/**
 * 导航栏桥接方法
 */
public interface INavBarCallBack {

    int getMode(Message message);

    void setMode(int mode);

    void setTitle(String title);

    void setTitleMode(int titleMode, String titleBarRightDrawable);

    void setLeftTitle(String title);

    void setLeftButtons(List<ButtonBean> leftList);

    void setRightButtons(List<ButtonBean> rightList);

    void setButtons(List<ButtonBean> leftList, List<ButtonBean> rightList, boolean cleanBack);
}
