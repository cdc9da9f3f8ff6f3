/*
 * Parsed form of a mini app's app.json: the page list, window look, network timeouts, tab bar and
 * entry paths, plus library download details. Several getters do more than read. getPages rewrites
 * the stored list through MiniAppUtils.getTargetPagePath. getWindow, getNetworkTimeout and
 * getTabBar stamp this model's miniAppKey onto the nested bean before returning it, and
 * MiniAppTabBarBean.getList pushes the key and the bar's colors further down onto each tab. The
 * entry-path lookups chain: getTabEntryPagePath uses getPagesEntryPagePath, which uses getPages.
 */
package com.calsalia.app.maia.webkit.mini.model;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiniAppJsonModel implements Serializable {
    //注意！！！ 路径如果包含"/"一律去掉，统一处理


    public String miniAppKey;
    public boolean debug;

    //资源库相关内容
    public String libCompName;
    /**
     * The library download details are plain stored values; this class does not fetch or check
     * them.
     */
    public String libDownloadUrl;
    public String libVersion;
    //每个小程序的ID
    public String appId;

    public String name;

    public List<String> pages;//页面路径列表

    public MiniAppWindowBean window;//窗口表现

    public MiniAppNetWorkTimeout networkTimeout;

    //底部tab栏的表现
    public MiniAppTabBarBean tabBar;

    //小程序入口页面路径
    public String entryPagePath;

    /**
     * Stored and returned exactly as set, unlike entryPagePath, which getEntryPagePath normalizes
     * and defaults.
     */
    public String secondaryEntryPagePath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntryPagePath() {
        // entryPagePath is normalized first. If that gives an empty value the first page is used,
        // and with no pages the result is null.
        String routePath = MiniAppUtils.getTargetPagePath(entryPagePath);
        if (!TextUtils.isEmpty(routePath)) {
            return routePath;
        }
        return getPages().isEmpty() ? null : getPages().get(0);
    }

    /**
     * Stored raw; normalization happens only when the value is read through getEntryPagePath or
     * the other entry lookups.
     */
    public void setEntryPagePath(String entryPagePath) {
        this.entryPagePath = entryPagePath;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getMiniAppKey() {
        return miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    //资源库名称
    public String getLibResName() {
        // This accessor pair is named LibRes but reads and writes the libCompName field.
        return libCompName;
    }

    public void setLibResName(String libCompName) {
        this.libCompName = libCompName;
    }

    public String getLibDownloadUrl() {
        return libDownloadUrl;
    }

    public void setLibDownloadUrl(String libDownloadUrl) {
        this.libDownloadUrl = libDownloadUrl;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //  注意 这里的pages的路径自动处理 没有了"/"
    public List<String> getPages() {
        // Null becomes an empty list stored on the field, so the result is never null.
        if (pages == null) {
            pages = new ArrayList<>();
        }
        List<String> pageList = new ArrayList<>();
        // Empty and null entries are dropped, and the rest keep their order; duplicates stay. For
        // example, ["a", "", null, "a"] leaves two entries, each the getTargetPagePath result for
        // "a".
        for (String pagePath : pages) {
            if (TextUtils.isEmpty(pagePath)) {
                continue;
            }
            pageList.add(MiniAppUtils.getTargetPagePath(pagePath));
        }
        // The same list object is cleared and refilled rather than replaced. Each call therefore
        // rewrites the stored pages in place and returns the field itself, so changes made to the
        // returned list change the model.
        pages.clear();
        pages.addAll(pageList);
        return pages;
    }

    public MiniAppNetWorkTimeout getNetworkTimeout() {
        // Stamping the key on each read keeps the nested bean in step with this model's current
        // key.
        if (networkTimeout != null) {
            networkTimeout.setMiniAppKey(getMiniAppKey());
        }
        return networkTimeout;
    }

    public MiniAppWindowBean getWindow() {
        if (window != null) {
            window.setMiniAppKey(getMiniAppKey());
        }
        return window;
    }


    public MiniAppTabBarBean getTabBar() {
        if (tabBar != null) {
            tabBar.setMiniAppKey(getMiniAppKey());
        }
        return tabBar;
    }

    public void setSecondaryEntryPagePath(String secondaryEntryPagePath) {
        this.secondaryEntryPagePath = secondaryEntryPagePath;
    }

    public String getSecondaryEntryPagePath() {
        return secondaryEntryPagePath;
    }


    /**
     * 获取 pages 中与 entryPagePath 匹配的页面
     */
    public String getPagesEntryPagePath() {
        // Three tries in order. With no usable entryPagePath, it returns the first page, or null
        // when there are no pages. Otherwise it looks for an exact entry in pages, then for the
        // first page that contains the entry as a substring.
        String entryPath = MiniAppUtils.getTargetPagePath(entryPagePath);
        if (TextUtils.isEmpty(entryPath)) {
            return getPages().size() == 0 ? null : getPages().get(0);
        }
        if (getPages().contains(entryPath)) {
            return entryPath;
        }
        if (getPages().size() > 0) {
            for (String path : getPages()) {
                // Entries are non-null here because getPages() dropped empties. On a substring
                // hit, the matching page is returned: entry "home" with
                // pages ["pages/home/index"] returns "pages/home/index". No match gives null.
                if (path.contains(entryPath)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * 获取 tabBar 中与 entryPagePath 匹配的页面
     */
    public String getTabEntryPagePath() {
        // Resolves the entry against pages first; a null result there means null here too.
        String entryPath = getPagesEntryPagePath();
        if (TextUtils.isEmpty(entryPath)) {
            return null;
        }
        List<String> tabBarPages = getTabBarPages();
        // The first tab path that contains the resolved entry wins. When none does, the resolved
        // entry is returned even though it is not a tab. With entry "index" and tabs ["custom",
        // "pages/index"], the result is "pages/index".
        for (String path : tabBarPages) {
            if (path.contains(entryPath)) {
                return path;
            }
        }
        return entryPath;
    }

    /**
     * 获取tabBar中各个tab的页面路径
     */
    public List<String> getTabBarPages() {
        // getTabBar stamps the key, and getList stamps the colors and caps the list at five,
        // before any paths are read.
        MiniAppTabBarBean bean = getTabBar();
        if (bean == null) {
            return new ArrayList<>();
        }
        List<MiniAppTabListBean> tabBeanList = bean.getList();
        if (tabBeanList == null || tabBeanList.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<String> tabPages = new ArrayList<>();
            for (int i = 0; i < tabBeanList.size(); i++) {
                MiniAppTabListBean tabListBean = tabBeanList.get(i);
                // Null tab beans are skipped. Each remaining pagePath goes through
                // MiniAppUtils.getTargetPagePath, the same routine getPages uses, so both lists
                // pass through one routine before they are compared.
                if (tabListBean != null) {
                    tabPages.add(MiniAppUtils.getTargetPagePath(tabListBean.getPagePath()));
                }
            }
            return tabPages;
        }
    }


    /**
     * Window settings from app.json. miniAppKey is set by MiniAppJsonModel.getWindow, and the
     * other fields have getters only.
     */
    public static class MiniAppWindowBean implements Serializable {
        /**
         * backgroundColor : #00ffff
         * navigationBarTitleText : 首页
         * navigationBarTextStyle : black
         * navigationBarBackgroundColor : #ff0000
         * navigationStyle :
         * pageOrientation :
         */
        public String miniAppKey;

        /**
         * 窗口的背景色。
         * 合法值	十六进制颜色（如 #ff0000）
         */
        public String backgroundColor;
        /**
         * 导航栏标题文字内容。
         */
        public String navigationBarTitleText;
        /**
         * 导航栏标题颜色，仅支持 black / white
         * 合法值	black、white
         */
        public String navigationBarTextStyle;
        /**
         * 导航栏背景颜色，如 #000000
         * 合法值	十六进制颜色（如 #000000）
         */
        public String navigationBarBackgroundColor;
        /**
         * 导航栏样式，仅支持以下值：
         * default 默认样式
         * custom 自定义导航栏，只保留右上角胶囊状的按钮
         * 合法值	default、custom
         */
        public String navigationStyle;
        /**
         * 屏幕旋转设置，支持 auto / portrait / landscape
         * 合法值	auto、portrait、landscape
         */
        public String pageOrientation;

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getNavigationBarTitleText() {
            return navigationBarTitleText;
        }

        public String getNavigationBarTextStyle() {
            return navigationBarTextStyle;
        }

        public String getNavigationBarBackgroundColor() {
            return navigationBarBackgroundColor;
        }

        public String getNavigationStyle() {
            return navigationStyle;
        }

        public String getPageOrientation() {
            return pageOrientation;
        }


    }

    /**
     * Timeout settings for requests, uploads and downloads, kept as strings; nothing here parses
     * them. miniAppKey is set by getNetworkTimeout.
     */
    public static class MiniAppNetWorkTimeout implements Serializable {
        public String miniAppKey;
        public String request;
        public String uploadFile;
        public String downloadFile;


        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public String getDownloadFile() {
            return downloadFile;
        }

        public String getRequest() {
            return request;
        }

        public String getUploadFile() {
            return uploadFile;
        }

    }

    /**
     * Tab bar settings. Through getList, color and selectedColor also become every tab entry's own
     * colors.
     */
    public static class MiniAppTabBarBean implements Serializable {
        /**
         * color : #000000
         * selectedColor : #ffffff
         * backgroundColor : #000000
         * borderStyle : black
         * list : [{"iconPath":"icon/mine_normal@3x.png","selectedIconPath":"icon/mine_highlight@3x.png","text":"首页","pagePath":"custom"},{"iconPath":"icon/mine_normal@3x.png","selectedIconPath":"icon/mine_highlight@3x.png","text":"我的","pagePath":"index"}]
         */
        /**
         * 所有tab页的文字默认颜色
         * 合法值	颜色
         */
        public String color;
        /**
         * tab页被选中时的文字颜色
         * 合法值	十六进制颜色（如 #ff0000）
         */
        public String selectedColor;
        /**
         * tab 的背景色，仅支持十六进制色值
         * 合法值	十六进制颜色（如 #ff0000）
         */
        public String backgroundColor;
        /**
         * borderStyle	string	black	tabbar上边框的颜色， 仅支持 black / white
         */
        public String borderStyle;
        /**
         * Set by MiniAppJsonModel.getTabBar and passed on to each tab by getList.
         */
        public String miniAppKey;
        /**
         * tab 的列表，最多 5 个 tab
         */
        public List<MiniAppTabListBean> list;

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public String getColor() {
            return color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getBorderStyle() {
            return borderStyle;
        }

        /**
         * 最多 5 个 tab
         */
        public List<MiniAppTabListBean> getList() {
            // A null list gives a new empty list that is not stored, so adding to it does not
            // create a tab list.
            if (list == null) {
                return new ArrayList<>();
            }
            // On each call, every non-null tab gets the bar's key and colors, overwriting its own
            // color and selectedColor, even with null. The loop runs over the whole list before
            // the cap, so with seven tabs all seven are updated.
            for (int i = 0; i < list.size(); i++) {
                MiniAppTabListBean bean = list.get(i);
                if (bean != null) {
                    bean.setMiniAppKey(getMiniAppKey());
                    bean.setColor(getColor());
                    bean.setSelectedColor(getSelectedColor());
                }
            }

            // More than five tabs returns subList(0, 5), a view backed by list. With seven tabs
            // only the first five come back, and changes made through the view write through to
            // list.
            if (list.size() <= 5) {
                return list;
            } else {
                return list.subList(0, 5);
            }
        }

        public void setList(List<MiniAppTabListBean> list) {
            this.list = list;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSelectedColor(String selectedColor) {
            this.selectedColor = selectedColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setBorderStyle(String borderStyle) {
            this.borderStyle = borderStyle;
        }
    }

    /**
     * One tab entry. Its color and selectedColor are replaced by the tab bar's values whenever
     * MiniAppTabBarBean.getList runs.
     */
    public static class MiniAppTabListBean implements Serializable {
        /**
         * iconPath	string		是	未选中时的图标
         */
        public String iconPath;
        /**
         * selectedIconPath	string		是	选中时的图标
         */
        public String selectedIconPath;
        /**
         * text	string		是	tab 上的文字
         */
        public String text;
        /**
         * pagePath	string		是	页面路径，必须在 pages 中先定义
         */
        public String pagePath;
        /**
         * 所有tab页的文字默认颜色
         * 合法值	颜色
         * 由 tabBar.color 覆盖
         */
        public String color;
        /**
         * tab页被选中时的文字颜色
         * 合法值	十六进制颜色（如 #ff0000）
         * 由 tabBar.selectedColor 覆盖
         */
        public String selectedColor;

        public String miniAppKey;

        public String getColor() {
            return color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSelectedColor(String selectedColor) {
            this.selectedColor = selectedColor;
        }

        public void setMiniAppKey(String miniAppKey) {
            this.miniAppKey = miniAppKey;
        }

        public String getMiniAppKey() {
            return miniAppKey;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getSelectedIconPath() {
            return selectedIconPath;
        }

        public String getText() {
            return text;
        }

        public String getPagePath() {
            return pagePath;
        }

        public void setPagePath(String pagePath) {
            this.pagePath = pagePath;
        }
    }

}
