/*
 * Keeps one process-wide map from mini-app key to its MiniAppConfigModel and answers page-path
 * questions against it. The static addConfig, remove and getConfig methods all go through
 * getInstance to the single instance. Each path check first fetches the config, then compares the
 * page path after removeBeginWithSlash strips one leading slash. isIndexPath builds on
 * isSwitchTabPath, so any tab page also counts as an index page.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.text.TextUtils;

import com.calsalia.app.maia.core.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于管理MiniAppConfigModel(一个小程序的全部配置信息)
 * {@link MiniAppConfigModel}
 */
public class MiniAppConfigCenter {

    /**
     * Lazy holder: the JVM builds INSTANCE once, when Holder is first initialized, and that
     * happens on the first getInstance call.
     */
    public static class Holder {
        public static final MiniAppConfigCenter INSTANCE = new MiniAppConfigCenter();
    }

    public static MiniAppConfigCenter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Public, so code that writes to the map directly skips the empty-key check in putConfigModel.
     */
    public Map<String, MiniAppConfigModel> mConfigModelMap;

    private MiniAppConfigCenter() {
        mConfigModelMap = new HashMap<>();
    }

    /**
     * An empty or null key is ignored without error. A null configModel is stored, and afterwards
     * reads the same as an absent one.
     */
    public static void addConfig(String miniAppKey, MiniAppConfigModel configModel) {
        getInstance().putConfigModel(miniAppKey, configModel);
    }

    public static void remove(String miniAppKey) {
        getInstance().removeConfig(miniAppKey);
    }

    public static MiniAppConfigModel getConfig(String appKey) {
        return getInstance().getConfigModel(appKey);
    }

    /**
     * 判断这个pagePath是否是小程序首页
     */
    public static boolean isIndexPath(String miniAppKey, String pagePath) {
        // Tab pages are checked first, and only if none matches is the first entry of pages used;
        // for example, pages ["pages/home", "pages/me"] make "/pages/home" an index path.
        if (isSwitchTabPath(miniAppKey, pagePath)) {
            return true;
        }
        MiniAppConfigModel configModel = getConfig(miniAppKey);
        if (configModel == null || configModel.getAppJson() == null
                || CollectionUtils.isEmpty(configModel.getAppJson().getPages())) {
            return false;
        }
        return TextUtils.equals(removeBeginWithSlash(pagePath), configModel.getAppJson().getPages().get(0));
    }

    /**
     * 判断这个pagePath是否是switchTab(tabBar).list中的pagePath
     */
    public static boolean isSwitchTabPath(String miniAppKey, String pagePath) {
        MiniAppConfigModel miniAppConfigModel = getConfig(miniAppKey);
        if (miniAppConfigModel == null) {
            return false;
        }
        if (miniAppConfigModel.getAppJson() == null) {
            return false;
        }
        if (miniAppConfigModel.getAppJson().getTabBar() == null) {
            return false;
        }
        List<MiniAppJsonModel.MiniAppTabListBean> appTabListBeanList = miniAppConfigModel.getAppJson().getTabBar().getList();
        if (CollectionUtils.isEmpty(appTabListBeanList)) {
            return false;
        }
        for (MiniAppJsonModel.MiniAppTabListBean bean : appTabListBeanList) {
            if (TextUtils.equals(bean.getPagePath(), removeBeginWithSlash(pagePath))) {
                return true;
            }
        }
        return false;
    }

    public static boolean pathIsValid(String miniAppKey, String pagePath) {
        MiniAppConfigModel mMiniAppPageModel = getConfig(miniAppKey);
        if (mMiniAppPageModel == null || mMiniAppPageModel.getAppJson() == null) {
            return false;
        }
        List<String> pageAddressList = mMiniAppPageModel.getAppJson().getPages();
        // Exact match only, against the list returned by getPages, which is never null.
        return pageAddressList.contains(removeBeginWithSlash(pagePath));
    }

    private MiniAppConfigModel getConfigModel(String miniAppKey) {
        // A null or empty key returns null without touching the map.
        if (TextUtils.isEmpty(miniAppKey)) {
            return null;
        }
        return mConfigModelMap.get(miniAppKey);
    }

    /**
     * 如果以"/"开头则去掉"/"
     */
    public static String removeBeginWithSlash(String pagePath) {
        // Only one slash is removed, so "//a" becomes "/a"; null and empty input come back
        // unchanged.
        if (!TextUtils.isEmpty(pagePath) && pagePath.startsWith("/")) {
            pagePath = pagePath.substring(1);
        }
        return pagePath;
    }

    private void putConfigModel(String miniAppKey, MiniAppConfigModel configModel) {
        if (!TextUtils.isEmpty(miniAppKey)) {
            mConfigModelMap.put(miniAppKey, configModel);
        }
    }

    private void removeConfig(String miniAppKey) {
        mConfigModelMap.remove(miniAppKey);
    }

    /**
     * 全部清空
     */
    public void clear(){
        // An instance method, unlike the static helpers, so callers reach it through
        // getInstance().
        mConfigModelMap.clear();
    }

}
