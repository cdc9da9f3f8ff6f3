/*
 * Callback through which the mini-app bridge passes the list of option items for the page's "more"
 * menu.
 */
package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;

import java.util.List;

/**
 * 小程序桥接方法
 */
public interface IMiniAppCallBack {

    void setOptionItemModels(List<MoreOptionsItemModel> optionItemModels);
}
