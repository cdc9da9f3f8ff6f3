/*
 * Bundles everything known about one mini app: its parsed app.json (MiniAppJsonModel), per-page
 * settings keyed by page path, the key, an index path, a navigation-view flag and the currently
 * selected entry page. Most getters delegate to the app.json model through getAppJson, which
 * stamps this model's key onto it on each call. When no app.json has been set, they fall back to
 * null or a new empty list. The entry-path setters therefore need setAppJson to have run first.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.type.PageCellType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiniAppConfigModel implements Serializable {
    public MiniAppJsonModel appJson; // app.json下列出的文件配置内容
    public Map<String, MiniAppPageModel> pages; //当前所有页面配置信息
    public String miniAppKey;
    public String indexPath; //设置的首页
    public boolean isShowNavigationView;

    /**
     * Changed only by setSelectedPagePath for entry pages, and read by isCurrentPageSelected.
     */
    public String selectedPagePath;

    public void setSelectedPagePath(String entryPagePath, PageCellType currentPageCellType) {
        if (currentPageCellType == PageCellType.ENTRY_PAG) {
            this.selectedPagePath = entryPagePath;
        }
    }

    public boolean isCurrentPageSelected(String currentPagePath, PageCellType currentPageCellType) {
        // Secondary pages always count as selected. For other cell types the test is a substring
        // match: with selectedPagePath "index", the current path "pages/index/index" returns true.
        // An empty value on either side returns false.
        if (currentPageCellType == PageCellType.SECONDARY_PAG) {
            return true;
        }

        if (TextUtils.isEmpty(selectedPagePath) || TextUtils.isEmpty(currentPagePath)) {
            return false;
        }
        return currentPagePath.contains(selectedPagePath);
    }


    /**
     * appJson and pages start null; getPages creates the map lazily.
     */
    public MiniAppConfigModel(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    public MiniAppJsonModel getAppJson() {
        // The key is re-stamped on every read, so a later setMiniAppKey reaches the app.json model
        // the next time it is fetched.
        if (appJson != null) {
            appJson.setMiniAppKey(getMiniAppKey());
        }
        return appJson;
    }

    public void setAppJson(MiniAppJsonModel appJson) {
        this.appJson = appJson;
    }

    public Map<String, MiniAppPageModel> getPages() {
        if (pages == null) {
            pages = new HashMap<>();
        }
        return pages;
    }

    public void setPages(Map<String, MiniAppPageModel> pages) {
        this.pages = pages;
    }

    public void addPage(String pagePath, MiniAppPageModel pageModel) {
        // A null pageModel is still stored under pagePath, and an existing entry for the same path
        // is replaced.
        if (pageModel != null) {
            pageModel.setMiniAppKey(this.getMiniAppKey());
        }
        getPages().put(pagePath, pageModel);
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public boolean isValidAppJson() {
        MiniAppJsonModel jsonModel = getAppJson();
        if (jsonModel == null) {
            return false;
        }
        // getPages never returns null, so this is false only for a missing app.json or an empty
        // page list.
        return !jsonModel.getPages().isEmpty();
    }

    /**
     * 小程序入口页面路径
     */
    public String getEntryPagePath() {
        MiniAppJsonModel jsonModel = getAppJson();
        if (jsonModel == null) {
            return null;
        }
        return jsonModel.getEntryPagePath();
    }

    public void setEntryPagePath(String entryPagePath) {
        // Does nothing when appJson is null, so the value is lost if this runs before setAppJson.
        MiniAppJsonModel jsonModel = getAppJson();
        if (jsonModel == null) {
            return;
        }
        jsonModel.setEntryPagePath(entryPagePath);
    }


    public String getSecondaryEntryPagePath() {
        MiniAppJsonModel jsonModel = getAppJson();
        if (jsonModel == null) {
            return null;
        }
        return jsonModel.getSecondaryEntryPagePath();
    }

    public void setSecondaryEntryPagePath(String entryPagePath) {
        MiniAppJsonModel jsonModel = getAppJson();
        if (jsonModel == null) {
            return;
        }
        jsonModel.setSecondaryEntryPagePath(entryPagePath);
    }

    public String getTabEntryPagePath() {
        MiniAppJsonModel jsonModel = getAppJson();
        return jsonModel == null ? null : jsonModel.getTabEntryPagePath();
    }

    public List<String> getTabBarPages() {
        MiniAppJsonModel jsonModel = getAppJson();
        // Returns a new empty list when there is no app.json, so adding to that list changes
        // nothing in this model.
        return jsonModel == null ? new ArrayList<>() : jsonModel.getTabBarPages();
    }


    public List<MiniAppJsonModel.MiniAppTabListBean> getTabBarList() {
        // The list from getList holds at most five tabs.
        MiniAppJsonModel.MiniAppTabBarBean tabBarBean = getTabBar();
        if (tabBarBean == null) {
            return new ArrayList<>();
        } else {
            return tabBarBean.getList();
        }
    }

    public MiniAppJsonModel.MiniAppTabBarBean getTabBar() {
        MiniAppJsonModel jsonModel = getAppJson();
        return jsonModel == null ? null : jsonModel.getTabBar();
    }

    public MiniAppJsonModel.MiniAppNetWorkTimeout getNetworkTimeout() {
        MiniAppJsonModel jsonModel = getAppJson();
        return jsonModel == null ? null : jsonModel.getNetworkTimeout();
    }

    public MiniAppJsonModel.MiniAppWindowBean getWindow() {
        MiniAppJsonModel jsonModel = getAppJson();
        return jsonModel == null ? null : jsonModel.getWindow();
    }

    public boolean isShowNavigationView() {
        return isShowNavigationView;
    }

    public void setShowNavigationView(boolean showNavigationView) {
        isShowNavigationView = showNavigationView;
    }
}
