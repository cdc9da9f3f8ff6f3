/*
 * Static helpers that run a mini app inside a FragmentActivity. Most of them read the activity's
 * intent extras, take the app key from the "url" extra and look up the shared MiniAppConfigModel
 * in MiniAppConfigCenter. The page builders (showEntryPage, showSecondaryPage, showRedirectPage,
 * showReLaunchPage) change that model's entry, selected and tab paths, add JsBridgeFragment pages
 * to R.id.fragment_container, and then call showTargetFragment, which shows or hides fragments by
 * tag and fires onHide/onShow. getPageConfig merges window-level and page-level settings for a
 * page URL; the title, custom-style and applyPageConfig helpers read from it. The remaining
 * helpers build mini-app page URLs and split page paths and URLs into query maps.
 */
package com.calsalia.app.maia.webkit.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppPageModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.view.NavigationView;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBarContainer;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 小程序工具类
 */
@SuppressLint("SourceLockedOrientationActivity")
public class MiniAppUtils {

    /**
     * 获取闪屏页面
     */
    public static MiniAppSplashView buildLoadingView(ViewGroup parent, String appKey, String name, String icon, String errorMsg, FragmentActivity activity) {
        // An empty icon or name falls back to the value cached under appKey; the cache lookups
        // pass "" as the fallback, so an uncached app gets an empty icon and name.
        MiniAppSplashView splashView = MiniAppSplashView.newInstance(parent);
        splashView.setIcon(TextUtils.isEmpty(icon) ? getCacheMiniAppIcon(appKey) : icon);
        splashView.setName(TextUtils.isEmpty(name) ? getCacheMiniAppName(appKey) : name);
        splashView.setErrorTips(errorMsg);
        // The splash's more button opens the same options dialog as the page menu for this appKey
        // and activity, then records a statistics event.
        splashView.setMiniMoreListener(new MiniAppSplashView.setMiniMoreListener() {
            @Override
            public void miniMoreListener() {

                // 点击弹窗
                clickOptionView(appKey, activity);
                MiniAppStatistics.miniAppMoreBtn(appKey, "");
            }
        });

        return splashView;
    }

    /**
     * 执行Tab切换的生命周期
     *
     * @param fragmentList      所有Fragment
     * @param beAttachedIndex   被隐藏的Fragment
     * @param unAttachedIndexed 被显示的Fragment
     */
    public static void executeSwitchTabLifeCycle(List<Fragment> fragmentList, int beAttachedIndex, int unAttachedIndexed) {
        // Needs at least two fragments and two different indices. With one fragment, or with the
        // same index for both (for example 1 and 1 when the visible tab is reselected), neither
        // onHide nor onShow is called.
        if (fragmentList.size() < 2 || beAttachedIndex == unAttachedIndexed) {
            return;
        }

        // Precondition: both indices must point at JsBridgeFragment entries of fragmentList,
        // because they are cast without a check.
        JsBridgeFragment beAttachedFragment = ((JsBridgeFragment) fragmentList.get(beAttachedIndex));
        JsBridgeFragment unAttachedFragment = ((JsBridgeFragment) fragmentList.get(unAttachedIndexed));

        // 被隐藏
        beAttachedFragment.onHide();

        // 被显示
        unAttachedFragment.onShow(beAttachedFragment.getPath());
    }

    /**
     * 显示Tab页
     */
    public static void showSwitchTab(FragmentActivity activity, String path) {
        // Switching tabs rewrites the entry page path on the shared config and rebuilds the tab
        // pages through showEntryPage. The activity must therefore still carry the mini-app "url"
        // extra.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // showEntryPage reads the tab entry path from the same model after this change, so this
        // value decides which tab becomes selected.
        model.setEntryPagePath(path);

        // 显示TabBar页面
        showEntryPage(activity);
    }

    /**
     * 点击更多按钮
     */
    public static void clickOptionView(String appKey, FragmentActivity activity) {
        // The dialog gets an empty option list. Only selection position 2 is acted on: it resets
        // the mini app through MiniAppPageManager and logs a restart. Every other position and a
        // cancel only lead to logging or nothing.
        MiniAppMoreOptionsModel optionsModel = new MiniAppMoreOptionsModel();
        optionsModel.setMiniAppIcon(getCacheMiniAppIcon(appKey));
        optionsModel.setMiniAppName(getCacheMiniAppName(appKey));
        optionsModel.setWebkitType(WebkitType.MINI_APP);
        optionsModel.setOptions(Collections.<MoreOptionsItemModel>emptyList());

        MiniAppMoreOptionsDialogFragment.show(
                activity.getSupportFragmentManager(),
                optionsModel,
                new MiniAppMoreOptionsDialogFragment.OnSelectCallback() {
                    @Override
                    public void onSelectResult(int position, MoreOptionsItemModel option) {
                        // 刷新小程序
                        if (position == 2) {
                            MiniAppPageManager.getInstance().resetMiniApp(activity);
                            MiniAppStatistics.miniAppRestart(appKey, "");
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("取消了");
                    }
                });
    }

    /**
     * 获取缓存的小程序名称
     */
    public static String getCacheMiniAppName(String appKey) {
        return MiniAppCache.getName(appKey, "");
    }


    /**
     * 获取缓存的小程序图标
     */
    public static String getCacheMiniAppIcon(String appKey) {
        return MiniAppCache.getIcon(appKey, "");
    }

    /**
     * 显示二级页面
     */
    public static void showSecondaryPage(FragmentActivity activity) {
        // Parses the model's secondary entry path with getParameters. For example
        // "/pages/detail?id=7" becomes {"url": "pages/detail", "id": "7"}. If no page path comes
        // out, nothing is added.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // 二级页面
        Map<String, String> parameters = getParameters(model.getSecondaryEntryPagePath());
        String targetPagePath = parameters.get("url");
        if (TextUtils.isEmpty(targetPagePath)) {
            return;
        }

        // 设置当前页面
        model.setSelectedPagePath(targetPagePath, PageCellType.SECONDARY_PAG);

        // 创建新的页面
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // 组装Fragment需要的参数
        Bundle bundle = new Bundle();
        // A non-null model means the extras were present, so putAll receives a real bundle. The
        // new page inherits every activity extra, and the keys put below override the inherited
        // ones.
        bundle.putAll(getArguments(activity));
        bundle.putString("path", targetPagePath);
        // The "url" parameter is skipped when appending, so "pages/detail" with id 7 gives
        // "<scheme>://<key>.miniapp/dist/pages/detail.html?id=7".
        bundle.putString("url", buildMiniPageUrl(model.getMiniAppKey(), targetPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        // Title and custom-style flag are looked up from the built URL, because getPageConfig
        // takes the app key from that URL and matches the page against its path.
        bundle.putString("titleText", MiniAppUtils.getNavigationBarTitleText(bundle.getString("url")));

        // 是否自定义导航样式
        bundle.putBoolean("is_mini_app_custom_style", isNavigationCustomStyle(bundle.getString("url")));

        Fragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        // The tag is the page path, not a numeric index. In showTargetFragment's numeric-index
        // mode this fragment is hidden, and in the -1 mode it is shown along with the other tagged
        // pages.
        transaction.add(R.id.fragment_container, fragment, targetPagePath);

        // The commit is synchronous, so getFragments() already contains the new page when
        // showTargetFragment walks the list.
        transaction.commitNowAllowingStateLoss();

        // 显示目标页面
        showTargetFragment(activity, targetPagePath);
    }

    /**
     * 显示重定向页面
     */
    public static void showRedirectPage(FragmentActivity activity) {
        // Builds the page with the same steps as showSecondaryPage. It reads the same secondary
        // entry path and marks the page SECONDARY_PAG.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }


        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // 二级页面
        Map<String, String> parameters = getParameters(model.getSecondaryEntryPagePath());
        String targetPagePath = parameters.get("url");
        if (TextUtils.isEmpty(targetPagePath)) {
            return;
        }

        // 设置当前页面
        model.setSelectedPagePath(targetPagePath, PageCellType.SECONDARY_PAG);

        // 创建新的页面
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // 组装Fragment需要的参数
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments(activity));
        bundle.putString("path", targetPagePath);
        bundle.putString("url", buildMiniPageUrl(model.getMiniAppKey(), targetPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        bundle.putString("titleText", MiniAppUtils.getNavigationBarTitleText(bundle.getString("url")));

        // 是否自定义导航样式
        bundle.putBoolean("is_mini_app_custom_style", isNavigationCustomStyle(bundle.getString("url")));

        Fragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_container, fragment, targetPagePath);

        transaction.commitNowAllowingStateLoss();

        // 显示目标页面
        showTargetFragment(activity, targetPagePath);
    }

    /**
     * 显示重定向页面（reLaunch：Tab页面回到首页，否则打开新页面）
     */
    public static void showReLaunchPage(FragmentActivity activity) {
        // reLaunch has two outcomes. A tab target becomes the entry page and the tab set is
        // rebuilt. Any other target is added as a single page flagged as a redirect page.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }


        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // 二级页面
        Map<String, String> parameters = getParameters(model.getSecondaryEntryPagePath());
        String targetPagePath = parameters.get("url");
        if (TextUtils.isEmpty(targetPagePath)) {
            return;
        }

        // 如果是TAP页面，直接回到首页。
        List<String> tabBarPages = model.getTabBarPages();
        // The comparison is exact, so "pages/home" matches a tab entry "pages/home" but not
        // "/pages/home". The target has already had its leading slashes removed by getParameters.
        for (String page : tabBarPages) {

            // Tap页面,回到首页
            if (TextUtils.equals(page, targetPagePath)) {

                // 设置入口页面
                model.setEntryPagePath(targetPagePath);

                // 设置当前页面选中
                model.setSelectedPagePath(targetPagePath, PageCellType.ENTRY_PAG);

                // 回到首页
                showEntryPage(activity);

                // The return stops a second fragment for the same tab path from also being added
                // below.
                return;
            }
        }

        // 创建新的页面
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // 组装Fragment需要的参数
        Bundle bundle = new Bundle();
        // No "path" key is put here, so this page sees whatever "path" the activity extras carry,
        // if any.
        bundle.putAll(getArguments(activity));
        bundle.putString("url", buildMiniPageUrl(model.getMiniAppKey(), targetPagePath, parameters));
        bundle.putInt("htmlTitle", 0);
        bundle.putString("titleText", MiniAppUtils.getNavigationBarTitleText(bundle.getString("url")));

        // 是否自定义导航样式
        bundle.putBoolean("is_mini_app_custom_style", isNavigationCustomStyle(bundle.getString("url")));

        // 是否是重定向页面
        bundle.putBoolean("is_mini_app_redirect_page", true);

        Fragment fragment = new JsBridgeFragment();
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_container, fragment, targetPagePath);

        transaction.commitNowAllowingStateLoss();

        // 显示目标页面
        showTargetFragment(activity, -1, targetPagePath);
    }

    /**
     * 显示Tabbar页面
     */
    public static void showEntryPage(FragmentActivity activity) {
        // Same as the full overload with no target parameters and no argument.
        showEntryPage(activity, null);
    }

    /**
     * 显示Tabbar页面
     */
    public static void showEntryPage(FragmentActivity activity, Map<String, String> parameters) {
        // Same as the full overload without a MiniAppArgument, so the query map stays empty.
        showEntryPage(activity, parameters, null);
    }

    /**
     * 显示Tabbar页面
     */
    public static void showEntryPage(FragmentActivity activity, Map<String, String> parameters, MiniAppArgument argument) {
        // Builds one JsBridgeFragment per tab page, tagged "0", "1" and so on. An optional "url"
        // in parameters redirects the entry to another page. Without tabs, or when the target page
        // is not a tab, only a single page is created.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // Tap页面
        String entryPagePath = model.getTabEntryPagePath();
        // Without a tab entry path from the config, no page is created at all.
        if (TextUtils.isEmpty(entryPagePath)) {
            return;
        }

        // Default empty query; a supplied argument's query map replaces it and is attached to
        // every fragment below.
        HashMap<String, String> queryMap = new HashMap<>();
        if (argument != null) {
            queryMap = argument.query;
        }

        // 底部导航View
        final NavigationView navigationView = activity.findViewById(R.id.maia_webkit_miniapp_navigation);

        // Tab页面列表
        List<String> tabBarPages = model.getTabBarPages();

        // 目标页面
        String targetPagePath = null;
        if (parameters != null && !parameters.isEmpty()) {
            targetPagePath = parameters.get("url");
        }


        // 没有目标页面，且入口页面是Tab页面
        if (TextUtils.isEmpty(targetPagePath) && tabBarPages.contains(entryPagePath)) {

            // 初始化底部导航栏
            if (null != navigationView) {
                navigationView.requestLayout(model.getMiniAppKey(), model.getTabEntryPagePath(), MiniAppUtils.getScreenOrientation(activity));
                model.setShowNavigationView(true);
            }
        } else {
            if (!TextUtils.isEmpty(targetPagePath)) {
                // Case 2: a target page replaces the entry. If MiniAppConfigCenter treats the path
                // as a switch-tab path, the navigation is laid out again. Otherwise it is hidden
                // and the tab list is cleared, so only one page is created.
                entryPagePath = targetPagePath;
            }

            // 如果导航还存在，需要更新导航信息。更新后，再检查是否需要隐藏。
            if (null != navigationView) {

                // Tab路径时，显示底部导航栏
                if (MiniAppConfigCenter.isSwitchTabPath(model.getMiniAppKey(), entryPagePath)) {
                    navigationView.requestLayout(model.getMiniAppKey(), model.getTabEntryPagePath(), MiniAppUtils.getScreenOrientation(activity));
                    model.setShowNavigationView(true);
                } else {
                    // 隐藏导航栏
                    navigationView.setVisibility(View.GONE);
                    model.setShowNavigationView(false);
                    // This clears the list returned by getTabBarPages, which is the same list read
                    // again in the loop below.
                    tabBarPages.clear();
                }
            }
        }

        // 没有Tab页面，添加入口页面
        if (tabBarPages.isEmpty()) {
            // An empty list gets the entry page as its only item. Example: a non-tab target
            // "pages/detail" yields exactly one fragment, tagged "0".
            tabBarPages.add(entryPagePath);
        }

        // 设置当前页面
        model.setSelectedPagePath(entryPagePath, PageCellType.ENTRY_PAG);

        // Extras act as the base bundle for every page; a fresh bundle is used only if none exist.
        Bundle bundle = getArguments(activity);
        if (bundle == null) {
            bundle = new Bundle();
        }

        // 创建新的页面
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();


        // 创建新的Fragment
        for (int i = 0; i < tabBarPages.size(); i++) {
            // Every page URL gets the same parameters, minus "url", appended as a query.
            String pagePath = tabBarPages.get(i);

            // 组装Fragment需要的参数
            Bundle bundleParameters = new Bundle();
            bundleParameters.putAll(bundle);
            bundleParameters.putString("path", pagePath);
            bundleParameters.putString("url", buildMiniPageUrl(model.getMiniAppKey(), pagePath, parameters));
            bundleParameters.putInt("htmlTitle", 0);
            // page_cell_type 0 is written for every page built here.
            bundleParameters.putInt("page_cell_type", 0);
            bundleParameters.putString("titleText", MiniAppUtils.getNavigationBarTitleText(bundleParameters.getString("url")));

            // 是否自定义导航样式
            bundleParameters.putBoolean("is_mini_app_custom_style", isNavigationCustomStyle(bundleParameters.getString("url")));

            // 有目标页面且不是小程序首页时，设置为重定向页面。
            boolean isMiniAppRedirectPage = false;
            // Redirect flag: set only when a target page was given and this page is not the mini
            // app's index path. Without a target, no page is flagged.
            if (!TextUtils.isEmpty(targetPagePath) && !MiniAppConfigCenter.isIndexPath(model.getMiniAppKey(), pagePath)) {
                isMiniAppRedirectPage = true;
            }

            bundleParameters.putBoolean("is_mini_app_redirect_page", isMiniAppRedirectPage);
            bundleParameters.putSerializable("miniapp_query", queryMap);

            Fragment fragment = new JsBridgeFragment();
            fragment.setArguments(bundleParameters);
            // The numeric tag equals the list index, which showTargetFragment compares with the
            // navigation index to decide which page stays visible.
            transaction.add(R.id.fragment_container, fragment, String.valueOf(i));
        }

        // Synchronous commit, so the following lookup sees all new fragments.
        transaction.commitNowAllowingStateLoss();

        // Resolves the entry path to its tab index, or -1, and shows that page.
        showTargetFragment(activity, entryPagePath);
    }

    /**
     * 显示目标页面
     */
    public static void showTargetFragment(FragmentActivity activity, String targetPagePath) {
        // Normalises the path, then maps it to its position in the tab list. For example
        // "/pages/home" with tabs ["pages/index", "pages/home"] gives index 1. A path that is not
        // a tab gives -1.
        if (!(activity instanceof BaseMiniAppActivity) || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // 格式化Path
        String path = getTargetPagePath(targetPagePath);
        // A null or empty path, after removing slashes, does nothing, so the navigation and
        // fragments stay unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // 查找是否为Tab页面，非Tab页面索引为-1
        for (int i = 0; i < model.getTabBarPages().size(); i++) {
            // Tab entries are compared as stored; only the incoming path was normalised.
            if (TextUtils.equals(model.getTabBarPages().get(i), path)) {
                showTargetFragment(activity, i, path);
                return;
            }
        }

        showTargetFragment(activity, -1, path);
    }

    /**
     * 通过导航跳转页面
     */
    public static void showTargetFragment(FragmentActivity activity, int currentIndex, String pagePath) {
        if (!(activity instanceof BaseMiniAppActivity) || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return;
        }

        // 底部导航View
        NavigationView navigationView = ((BaseMiniAppActivity) activity).getNavigationView();

        // 设置当前页面选中页面
        if (null != navigationView) {
            // The navigation selection is updated even for -1, before any fragment check.
            navigationView.setCurrentViewSelected(currentIndex);
        }

        // 所有Fragment
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // The list can also hold other fragment types; those are skipped below but still count as
        // positions for lastIndex and finalIndex.
        List<Fragment> fragmentList = supportFragmentManager.getFragments();
        if (fragmentList.isEmpty()) {
            return;
        }

        String targetPagePath = getTargetPagePath(pagePath);

        // Both values are positions in fragmentList, not tags. lastIndex is the last
        // JsBridgeFragment visible before this call, and finalIndex is the last one shown by this
        // transaction. Both default to 0 when nothing matches.
        int lastIndex = 0;
        int finalIndex = 0;
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // 遍历Fragment，显示目标页面
        for (int i = 0; i < fragmentList.size(); i++) {

            // Fragment
            final Fragment fragment = fragmentList.get(i);

            // 如果不是JsBridgeFragment，直接过滤
            if (!(fragment instanceof JsBridgeFragment)) {
                continue;
            }

            // 更新索引
            if (fragment.isVisible()) {
                lastIndex = i;
            }

            // 获取Tag
            final String tag = fragment.getTag();
            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            // 根据当前Index判断是「显示」还是「隐藏」页面
            if (currentIndex == -1 || !model.isShowNavigationView()) {
                transaction.show(fragment);
                finalIndex = i;
            } else {
                if (!TextUtils.equals(tag, String.valueOf(currentIndex))) {
                    transaction.hide(fragment);
                } else {
                    transaction.show(fragment);
                    finalIndex = i;
                }
            }

            // 设置路由
            JsBridgeFragment bridgeFragment = (JsBridgeFragment) fragment;
            // Every tagged page, shown or hidden, gets the same normalised selected path.
            bridgeFragment.setSelectedPagePath(targetPagePath);
        }

        transaction.commitNowAllowingStateLoss();

        // 执行生命周期（隐藏、显示）
        executeSwitchTabLifeCycle(fragmentList, lastIndex, finalIndex);
    }

    /**
     * 格式化目标路径
     */
    public static String getTargetPagePath(String pagePath) {
        // Removes up to four leading slashes. "///pages/a" gives "pages/a", while "/////pages/a"
        // gives "/pages/a" because only four are stripped. A null or empty input gives "".
        if (TextUtils.isEmpty(pagePath)) {
            return "";
        }

        if (pagePath.startsWith("////")) {
            pagePath = pagePath.substring(4);
        } else if (pagePath.startsWith("///")) {
            pagePath = pagePath.substring(3);
        } else if (pagePath.startsWith("//")) {
            pagePath = pagePath.substring(2);
        } else if (pagePath.startsWith("/")) {
            pagePath = pagePath.substring(1);
        }

        return pagePath;
    }

    /**
     * 获取Activity参数
     */
    public static Bundle getArguments(FragmentActivity activity) {
        // Returns the intent extras, or null when the activity is gone or has no intent. Getters
        // on a null bundle are avoided because callers check for null.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }

        return intent.getExtras();
    }

    /**
     * 获取Fragment参数
     */
    public static Bundle getArguments(JsBridgeFragment fragment) {
        // Returns the fragment's own arguments only while it is added and its activity is alive;
        // otherwise null.
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }

        FragmentActivity activity = fragment.getActivity();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }

        return fragment.getArguments();
    }

    /**
     * 获取缓存临时目录
     */
    public static File getMiniAppRootFile(String miniAppKey) {

        // 获取目标文件夹
        String targetDirFile = BridgeUtil.getOpenResourcesAbsolutePath(miniAppKey, DirectoryTypeOfUpdate.OFFLINE);

        // 版本信息
        String versionCode = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));

        // Path layout is <offline resource dir>/<temp version>/dist, where the version defaults to
        // "0" when none is cached. A missing directory gives null.
        File fileFile = new File(targetDirFile + File.separator + versionCode + File.separator + "dist");
        if (!fileFile.exists()) {
            return null;
        }

        return fileFile;
    }

    /**
     * 获取小程序配置信息
     */
    public static MiniAppConfigModel getMiniAppConfigModel(FragmentActivity activity) {

        // 获取参数
        Bundle bundle = getArguments(activity);
        // Resolution chain: extras, then their "url", then the app key taken from that URL, then
        // the config from MiniAppConfigCenter. Any missing link returns null.
        if (bundle == null) {
            return null;
        }

        // 路由
        String targetUrl = bundle.getString("url");
        if (TextUtils.isEmpty(targetUrl)) {
            return null;
        }

        // AppKey
        String appKey = BridgeUtil.getAppKeyFromUrl(targetUrl);

        return MiniAppConfigCenter.getConfig(appKey);
    }

    /**
     * 获取小程序配置信息
     */
    public static MiniAppConfigModel getMiniAppConfigModel(JsBridgeFragment fragment) {

        // 获取参数
        Bundle bundle = getArguments(fragment);
        if (bundle == null) {
            return null;
        }

        // 路由
        String targetUrl = bundle.getString("url");
        if (TextUtils.isEmpty(targetUrl)) {
            return null;
        }

        // AppKey
        String appKey = BridgeUtil.getAppKeyFromUrl(targetUrl);

        return MiniAppConfigCenter.getConfig(appKey);
    }

    /**
     * 获取屏幕方向
     */
    public static int getScreenOrientation(FragmentActivity activity) {

        // 获取参数
        Bundle bundle = getArguments(activity);
        if (bundle == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // 屏幕方向
        int orientation = bundle.getInt("orientation", Integer.MAX_VALUE);
        if (orientation != Integer.MAX_VALUE) {
            return BridgeUtil.screenOrient(String.valueOf(orientation));
        }

        // 路由
        String targetUrl = bundle.getString("url");
        if (TextUtils.isEmpty(targetUrl)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(activity);
        if (model == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // Window-level orientation is only the starting value; a matched page replaces it.
        MiniAppJsonModel.MiniAppWindowBean singleWindow = model.getWindow();

        // 页面Window配置
        String pageOrientation = (null != singleWindow) ? singleWindow.getPageOrientation() : null;

        Map<String, MiniAppPageModel> miniAppPages = model.getPages();

        MiniAppPageModel cellBean = null;
        int matchedLength = 0;
        for (Map.Entry<String, MiniAppPageModel> bean : miniAppPages.entrySet()) {
            String target = getTargetPagePath(bean.getKey());
            // The longest normalized key that appears anywhere in the url is taken. This is a
            // substring test, so the key "pages/a" also matches a url containing "pages/ab" when
            // no longer key matches.
            if (!TextUtils.isEmpty(target) && targetUrl.contains(target) && target.length() > matchedLength) {
                cellBean = bean.getValue();
                matchedLength = target.length();
            }
        }

        if (null != cellBean) {
            // Replaced even when the matched page's value is null. That null then falls through to
            // portrait, ignoring the window value.
            pageOrientation = cellBean.getPageOrientation();
        }

        int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // 默认竖屏
        if (TextUtils.equals(pageOrientation, "auto")) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (TextUtils.equals(pageOrientation, "landscape")) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (TextUtils.equals(pageOrientation, "portrait")) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return currentOrientation;
    }

    /**
     * 当前页面是否被选中
     */
    public static boolean isCurrentPageSelected(JsBridgeFragment fragment, PageCellType pageCellType) {

        // 获取参数
        Bundle bundle = getArguments(fragment);
        // The fragment's own "url" argument decides selection; the model compares it with its
        // selected path for the given cell type.
        if (bundle == null) {
            return false;
        }

        // 路由
        String targetUrl = bundle.getString("url");
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }

        // 小程序配置信息
        MiniAppConfigModel model = getMiniAppConfigModel(fragment);
        if (model == null) {
            return false;
        }

        return model.isCurrentPageSelected(targetUrl, pageCellType);
    }

    /**
     * 是否是自定义导航样式
     */
    public static boolean isNavigationCustomStyle(String pagePath) {
        // The argument must be a full page URL, because the app key is taken from it; a bare path
        // usually yields a config without this app's pages. Any value other than "custom",
        // including null, gives false.
        Map<String, String> pageConfig = getPageConfig(pagePath);
        String navigationStyle = pageConfig.get("navigationStyle");
        return TextUtils.equals(navigationStyle, "custom");
    }

    /**
     * 获取页面的小程序配置
     */
    public static Map<String, String> getPageConfig(String path) {
        // Empty input or unknown config gives an empty map; every other result holds all six keys.
        if (TextUtils.isEmpty(path)) {
            return new HashMap<>();
        }

        String appKey = BridgeUtil.getAppKeyFromUrl(path);

        MiniAppConfigModel model = MiniAppConfigCenter.getConfig(appKey);
        if (model == null) {
            return new HashMap<>();
        }

        // Window-level values are the defaults, and each may be null when the config has no window
        // section.
        MiniAppJsonModel.MiniAppWindowBean singleWindow = model.getWindow();

        // 导航样式
        String navigationStyle = singleWindow != null ? singleWindow.getNavigationStyle() : null;

        // 导航字体颜色
        String navigationBarTextStyle = singleWindow != null ? singleWindow.getNavigationBarTextStyle() : null;

        // 导航背景颜色
        String navigationBarBackgroundColor = singleWindow != null ? singleWindow.getNavigationBarBackgroundColor() : null;

        // 导航字体内容
        String navigationBarTitleText = singleWindow != null ? singleWindow.getNavigationBarTitleText() : null;

        // Content背景颜色
        String backgroundColor = singleWindow != null ? singleWindow.getBackgroundColor() : null;

        // 是否禁止滚动
        String disableScroll = null;
        // 页面配置
        Map<String, MiniAppPageModel> pages = model.getPages();
        MiniAppPageModel cellBean = null;
        for (Map.Entry<String, MiniAppPageModel> bean : pages.entrySet()) {
            String target = bean.getKey();

            if (TextUtils.isEmpty(target)) {
                continue;
            }

            // Built URLs are turned back into page form.
            // "<scheme>://k.miniapp/dist/pages/home.html" becomes "…/pages/home" with path
            // "/pages/home", which matches the key "pages/home" after the slash is added.
            String url = path;
            if (url.contains("dist/") && url.contains(".html")) {
                url = url.replace("/dist", "").replace(".html", "");
            }

            Uri uri = Uri.parse(url);
            if (uri.getPath().startsWith("/")) {
                target = "/" + target;
            }

            // Exact path equality, and the first match wins. Query strings are ignored because
            // only getPath is compared.
            if (uri.getPath().equals(target)) {
                cellBean = bean.getValue();
                break;
            }
        }

        // 根据页面配置信息，刷新Window配置
        if (null != cellBean) {

            //非空的，则覆盖
            if (!TextUtils.isEmpty(cellBean.getNavigationStyle())) {
                navigationStyle = cellBean.getNavigationStyle();
            }

            if (!TextUtils.isEmpty(cellBean.getNavigationBarTextStyle())) {
                navigationBarTextStyle = cellBean.getNavigationBarTextStyle();
            }

            if (!TextUtils.isEmpty(cellBean.getNavigationBarBackgroundColor())) {
                navigationBarBackgroundColor = cellBean.getNavigationBarBackgroundColor();
            }

            if (!TextUtils.isEmpty(cellBean.getNavigationBarTitleText())) {
                navigationBarTitleText = cellBean.getNavigationBarTitleText();
            }

            if (!TextUtils.isEmpty(cellBean.getBackgroundColor())) {
                backgroundColor = cellBean.getBackgroundColor();
            }

            if (!TextUtils.isEmpty(cellBean.getDisableScroll())) {
                disableScroll = cellBean.getDisableScroll();
            }
        }

        // All six keys are always put, even with null values, so callers must null-check each
        // value rather than rely on the map being non-empty.
        Map<String, String> pathConfig = new HashMap<>();
        pathConfig.put("navigationStyle", navigationStyle);
        pathConfig.put("navigationBarTextStyle", navigationBarTextStyle);
        pathConfig.put("navigationBarBackgroundColor", navigationBarBackgroundColor);
        pathConfig.put("navigationBarTitleText", navigationBarTitleText);
        pathConfig.put("backgroundColor", backgroundColor);
        pathConfig.put("disableScroll", disableScroll);
        return pathConfig;
    }

    /**
     * 应用Page的配置
     */
    public static void applyPageConfig(final JsBridgeFragment fragment) {
        // The work is posted to the decor view, so it runs later on the UI thread. The fragment's
        // arguments and view are read again inside the Runnable at that time.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        final FragmentActivity activity = fragment.getActivity();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        decorView.post(new Runnable() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void run() {

                Bundle arguments = fragment.getArguments();
                if (arguments == null) {
                    return;
                }

                // 请求路径
                String targetTail = arguments.getString("url");
                if (TextUtils.isEmpty(targetTail)) {
                    return;
                }

                Map<String, String> pathConfig = getPageConfig(targetTail);
                // Empty only when the URL is empty or its app has no config.
                if (pathConfig.isEmpty()) {
                    return;
                }

                String navigationStyle = pathConfig.get("navigationStyle");
                String navigationBarTextStyle = pathConfig.get("navigationBarTextStyle");
                String navigationBarBackgroundColor = pathConfig.get("navigationBarBackgroundColor");
                String backgroundColor = pathConfig.get("backgroundColor");
                String disableScroll = pathConfig.get("disableScroll");

                // 获取导航栏
                WebActionBarContainer webActionBarContainer = null;
                if (fragment.getView() != null) {
                    webActionBarContainer = fragment.getView().findViewById(R.id.id_browser_action_bar);
                }

                if (null != webActionBarContainer) {

                    // 导航字体颜色
                    if (TextUtils.equals(navigationBarTextStyle, "black")) {
                        webActionBarContainer.setTitleColor(Color.BLACK);
                    } else if (TextUtils.equals(navigationBarTextStyle, "white")) {
                        webActionBarContainer.setTitleColor(Color.WHITE);
                    }

                    // The action bar's on-screen Y position is measured. At 0, a non-custom bar
                    // gets the status-bar height as its top margin. This assumes RelativeLayout
                    // parameters, because of the cast.
                    int[] locations = new int[2];
                    webActionBarContainer.getLocationOnScreen(locations);
                    LogUtils.e("屏幕的Y轴 = " + locations[1]);

                    // 非自定义导航且导航栏位于屏幕顶部时，留出状态栏高度
                    if (!TextUtils.equals(navigationStyle, "custom") && locations[1] == 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webActionBarContainer.getLayoutParams();
                        layoutParams.topMargin = PhoneUtils.getStatusBarHeight();
                        webActionBarContainer.setLayoutParams(layoutParams);
                    }

                    // 导航背景颜色
                    if (!TextUtils.isEmpty(navigationBarBackgroundColor)) {

                        // Hex values starting with "#" are parsed with Utils.getColor. The only
                        // named colors accepted are "black" and "white"; other names are ignored.
                        if (navigationBarBackgroundColor.startsWith("#")) {

                            webActionBarContainer.setTitleBarBackgroundColor(Utils.getColor(navigationBarBackgroundColor));
                        } else if (TextUtils.equals(navigationBarBackgroundColor, "black")) {

                            webActionBarContainer.setTitleBarBackgroundColor(Color.BLACK);
                        } else if (TextUtils.equals(navigationBarBackgroundColor, "white")) {

                            webActionBarContainer.setTitleBarBackgroundColor(Color.WHITE);
                        }
                    }
                }

                Window window = activity.getWindow();
                if (null != window && !TextUtils.isEmpty(backgroundColor)) {


                    // When Utils.getColor returns Integer.MAX_VALUE, the maia_webkit_colorLight
                    // resource is used instead of the parsed color.
                    window.setBackgroundDrawable(new ColorDrawable(Utils.getColor(backgroundColor) == Integer.MAX_VALUE ? activity.getResources().getColor(R.color.maia_webkit_colorLight) : Utils.getColor(backgroundColor)));
                }

                // Scrolling is only ever disabled here, and only for the exact string "true";
                // nothing here turns it back on.
                if (TextUtils.equals(disableScroll, String.valueOf(true))) {
                    fragment.setDisableScroll(true);
                }

                // The orientation is re-applied each time a page config is applied, using the
                // activity's extras rather than the fragment's URL.
                activity.setRequestedOrientation(MiniAppUtils.getScreenOrientation(activity));
            }
        });
    }

    /**
     * 获取导航的Title
     */
    public static String getNavigationBarTitleText(String pagePath) {
        // Returns the merged title, which may be null.
        return (String) MiniAppUtils.getPageConfig(pagePath).get("navigationBarTitleText");
    }

    /**
     * Appends every parameter except "url" and empty keys through Uri.Builder, which encodes the
     * values. Null or empty parameters return the plain URL.
     */
    public static String buildMiniPageUrl(String appKey, String url, Map<String, String> parameters) {
        String finalUrl = buildMiniPageUrl(appKey, url);
        if (parameters == null || parameters.isEmpty()) {
            return finalUrl;
        }

        Uri.Builder builder = Uri.parse(finalUrl).buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(key, "url") || TextUtils.isEmpty(key)) {
                continue;
            }

            builder.appendQueryParameter(key, entry.getValue());
        }

        return builder.toString();
    }

    /**
     * Precondition: url is non-null. Example: key "k" and url "pages/a" give
     * "<scheme>://k.miniapp/dist/pages/a.html". A leading slash is added only when one is missing.
     */
    public static String buildMiniPageUrl(String appKey, String url) {

        StringBuilder builder = new StringBuilder();
        builder.append("longfor").append("://")
                .append(appKey).append(".miniapp")
                .append("/")
                .append("dist");
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        builder.append(url)
                .append(".html");
        return builder.toString();
    }

    public static boolean isMiniApp(FragmentActivity activity) {
        Bundle bundle = getArguments(activity);
        if (bundle == null) {
            return false;
        }

        String url = bundle.getString("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Classification is done by UrlType on the activity's "url" extra.
        return UrlType.typeOfUrl(url) == UrlType.MINI_APP;
    }

    public static boolean isMiniApp(IMaiaWebView webView) {
        if (webView == null) {
            return false;
        }

        // Walks up from the web view to its hosting FragmentActivity; false if none is found.
        FragmentActivity activity = ActivityUtils.findActivity(webView.getWebView(), FragmentActivity.class);
        if (activity == null) {
            return false;
        }

        return isMiniApp(activity);
    }


    /**
     * 执行Js回调方法（进入QuickJS环境）
     */
    public static void evaluateJsCallbackInQuickJs(FragmentActivity acitvity, final String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }

        // 获取配置信息
        final MiniAppConfigModel model = getMiniAppConfigModel(acitvity);
        if (model == null) {
            return;
        }

        // Runs the script in the QuickJS context for this app key. replaceFirst removes the first
        // "javascript:" anywhere in the text, which for normal callbacks is the leading scheme.
        QuickJSUtils.evaluateJsScript(
                MiniAppQuickJSFactor.get(model.getMiniAppKey()).getJSContext(),
                model.getMiniAppKey(),
                script.replaceFirst("javascript:", ""));
    }

    /**
     * 获取url的参数
     */
    public static Map<String, String> getUrlQueryMap(String url) {
        // Returns the parsed query as a name-to-value map. Parse or lookup errors are logged, and
        // whatever was collected up to that point is returned. Empty input gives an empty map.
        Map<String, String> parametersMap = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return parametersMap;
        }

        try {
            Uri uri = Uri.parse(url);
            Set<String> parameterNames = uri.getQueryParameterNames();
            for (String name : parameterNames) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // 生成参数
                parametersMap.put(name, uri.getQueryParameter(name));

            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return parametersMap;
    }

    /**
     * 获取url中path参数所指页面的参数
     */
    public static Map<String, String> getRedirectParameters(String path) {
        // Reads the decoded "path" query parameter and parses it as a page path. For example
        // "…?path=%2Fpages%2Fd%3Fid%3D1" gives {"id": "1", "url": "pages/d"}.
        if (TextUtils.isEmpty(path)) {
            return new HashMap<>();
        }

        Uri uri = Uri.parse(path);
        String targetPagePath = uri.getQueryParameter("path");

        if (TextUtils.isEmpty(targetPagePath)) {
            return new HashMap<>();
        }

        return getParameters(targetPagePath);
    }

    public static Map<String, String> getParameters(String targetPage) {
        if (TextUtils.isEmpty(targetPage)) {
            return new HashMap<>();
        }
        Uri uri = null;
        try {
            uri = Uri.parse("https://" + getTargetPagePath(targetPage));
        } catch (Exception ignore) {
            // 解析失败，返回空参数
        }
        if (uri == null) {
            return new HashMap<>();
        }

        Map<String, String> parametersMap = new HashMap<>();
        Set<String> parameterNames = uri.getQueryParameterNames();
        for (String name : parameterNames) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // 生成参数
            parametersMap.put(name, uri.getQueryParameter(name));
        }

        // 构建url参数
        parametersMap.put("url", uri.getHost() + uri.getPath());
        return parametersMap;
    }
}
