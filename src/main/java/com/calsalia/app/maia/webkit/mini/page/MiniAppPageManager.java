/*
 * Tracks every running mini app, runs each one in its own activity class picked from a fixed set
 * of route paths, and opens, reopens, backgrounds and removes them. An open call registers a
 * callback, records statistics, and picks intent flags and a route from the current stack, then
 * navigates through the router. A MiniAppInfo is pushed onto the stack only when navigation
 * arrives, and the oldest entry is evicted when the stack is at the configured limit. Lifecycle
 * callbacks installed by init keep per-class page counts, a list of weak references to live pages,
 * and per-app started-page counters. These drive launch, show, hide, exit and memory-warning calls
 * on each app's callback and script runtime. The lists and maps are plain, unsynchronized
 * collections edited by the lifecycle callbacks, the posted runnables and the router callbacks.
 */
package com.calsalia.app.maia.webkit.mini.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppInfo;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.mini.update.MiniAppTestProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Singleton holding all mini-app page state; get it through getInstance and call init once with
 * the Application so the lifecycle counters are fed.
 */
public class MiniAppPageManager {
    // 小程序最大进程数
    public static final int MINIAPP_MAX_COUNT = 6;
    /**
     * Fallback limit used by getMiniAppMaxCount when the configured value is negative;
     * MINIAPP_MAX_COUNT is the ceiling it clamps to.
     */
    public static final int MINIAPP_DEFAULT_COUNT = 3;
    /**
     * Ties each route path to the activity class that hosts one mini app; class identity is how
     * the manager finds an app's stack entry and its pages, and getRoutePath gives a new app only
     * a route no stack entry is using.
     */
    public static final Map<String, Class<? extends Activity>> ACTIVITY_ROUTE_MAPPING = new HashMap<>();
    // 小程序的Activity栈
    public final List<WeakReference<BaseMiniAppActivity>> mMiniAppActivityList = new ArrayList<>();
    // 小程序的栈集合
    public final List<MiniAppInfo> mMiniAppStack = new ArrayList<>();
    // 小程序Activity集合
    public final Map<String, Integer> mMiniAppActivityCountMapping = new HashMap<>();
    /**
     * Lifecycle callback per mini-app key; null is stored when an open call passes no callback,
     * and every dispatch checks for null.
     */
    public final Map<String, IMiniAppCallback> mMiniAppKeyCallbackMapping = new HashMap<>();
    /**
     * Per key, "1" after a hot start and "0" after a cold or target-page start; passed to the stay
     * statistics when they begin and end.
     */
    public final Map<String, String> mMiniAppStartType = new HashMap<>();
    /**
     * Per key, the launch source recorded at open: "1" for a normal entry, "2" when the URL names
     * a target page, "3" for a test entry.
     */
    public final Map<String, String> mMiniAppStartFromSource = new HashMap<>();
    /**
     * Per key, how many of the app's pages are currently started; SHOW fires when it rises from 0
     * and HIDE when it falls back to 0.
     */
    public final Map<String, Integer> mMiniAppBackgroundCount = new HashMap<>();

    // 小程序Activity路由映射
    static {
        // Seven routes against a stack capped at six leave at least one route free when
        // getRoutePath runs for a new app while the stack is full, before addMiniApp evicts.
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_01", MiniAppActivity01.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_02", MiniAppActivity02.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_03", MiniAppActivity03.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_04", MiniAppActivity04.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_05", MiniAppActivity05.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_06", MiniAppActivity06.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_07", MiniAppActivity07.class);
    }

    /**
     * Called from the router's onArrival. A key already on the stack is moved to the end with the
     * new info, and a new key is appended while below the limit. Otherwise the bottom entry, the
     * least recently added, is evicted first. Example with a limit of 3 and stack [A, B, C]:
     * opening D finishes A's pages via removeMiniApp(class, true), whose data cleanup also deletes
     * A's entry, leaving [B, C, D].
     */
    private void addMiniApp(@NonNull MiniAppInfo info) {
        int currentIndex = indexOfCurrentStack(info.getMiniAppKey());
        // Replacing rather than updating keeps the newest MiniAppInfo (route, version type) and
        // moves it to the top.
        if (currentIndex != -1) {// 已经存在，重新入栈
            getMiniAppStack().remove(currentIndex);
            getMiniAppStack().add(info);
            return;
        }
        if (getMiniAppStack().size() < getMiniAppMaxCount()) {// 数量小于最大数量
            getMiniAppStack().add(info);
            return;
        }
        // 已达上限，处理最开始进入栈的
        if (getMiniAppStack().size() > 0) {
            Class<? extends Activity> activityClass = ACTIVITY_ROUTE_MAPPING.get(getMiniAppStack().get(0).getRoutePath());
            removeMiniApp(activityClass, true);
        }
        getMiniAppStack().add(info);
    }

    /**
     * Called from onActivityCreated. Drops references to destroyed pages and any earlier reference
     * to this same activity before appending, so the list holds one reference per live page in
     * creation order, which getTaskActivity relies on.
     */
    private void attach(Activity activity) {
        List<WeakReference<BaseMiniAppActivity>> scrapActivityList = new ArrayList<>();
        // The null element makes removeAll also delete any null entries in the tracked list.
        scrapActivityList.add(null);
        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> weakReference = getMiniAppActivityList().get(i);
            if (weakReference != null) {
                BaseMiniAppActivity miniAppActivity = weakReference.get();
                if (ActivityUtils.isActivityDestroyed(miniAppActivity) || miniAppActivity == activity) {
                    scrapActivityList.add(weakReference);
                }
            }
        }
        // removeAll removes elements equal to one in the scrap list; WeakReference compares by
        // identity, so only the collected references go.
        getMiniAppActivityList().removeAll(scrapActivityList);
        WeakReference<BaseMiniAppActivity> weakReference = new WeakReference<>((BaseMiniAppActivity) activity);
        getMiniAppActivityList().add(weakReference);
    }

    /**
     * Wipes all tracked state at once after every app has been finished; callbacks are cleared
     * without receiving onExit, and the config center and statistics are reset as a whole rather
     * than per key.
     */
    private void clearAllData() {
        if (!CollectionUtils.isEmpty(mMiniAppActivityList)) {
            mMiniAppActivityList.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppStack)) {
            mMiniAppStack.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppActivityCountMapping)) {
            mMiniAppActivityCountMapping.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppKeyCallbackMapping)) {
            mMiniAppKeyCallbackMapping.clear();
        }

        getMiniAppBackgroundCount().clear();
        getMinAppStartFromSource().clear();
        MiniAppConfigCenter.getInstance().clear();
        MiniAppStatistics.remove();
    }

    /**
     * 清除前台任务中存在的小程序页面
     */
    private void clearMiniAppHistory() {
        // Finishes each task of this app that no longer holds any activity, such as one left empty
        // after its mini-app pages finished, and removes it from the recent-task list; does
        // nothing below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ActivityManager manager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
        if (appTaskList == null || appTaskList.isEmpty()) {
            return;
        }
        for (ActivityManager.AppTask task : appTaskList) {
            if (task == null) {
                continue;
            }

            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info == null) {
                continue;
            }

            // Only empty tasks are removed; any task that still has pages, including the main
            // app's, is left alone.
            if (info.numActivities != 0) {
                continue;
            }
            task.finishAndRemoveTask();
        }

    }

    /**
     * Called from onActivityDestroyed; does the same pruning as attach without re-adding, so the
     * destroyed page and any other dead or null references leave the list.
     */
    private void detach(Activity activity) {
        List<WeakReference<BaseMiniAppActivity>> scrapActivityList = new ArrayList<>();
        scrapActivityList.add(null);
        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> weakReference = getMiniAppActivityList().get(i);
            if (weakReference != null) {
                BaseMiniAppActivity miniAppActivity = weakReference.get();
                if (ActivityUtils.isActivityDestroyed(miniAppActivity) || miniAppActivity == activity) {
                    scrapActivityList.add(weakReference);
                }
            }
        }
        getMiniAppActivityList().removeAll(scrapActivityList);
    }

    /**
     * Reverse lookup: finds the route path mapped to the class, then the stack entry using that
     * route. Returns null when the class is not in the mapping or no stack entry uses its route,
     * for example after the app's entry was removed.
     */
    private MiniAppInfo findMiniAppInfo(Class<? extends Activity> activityClass) {
        String routePath = null;
        for (Map.Entry<String, Class<? extends Activity>> mapping : ACTIVITY_ROUTE_MAPPING.entrySet()) {
            if (activityClass == mapping.getValue()) {
                routePath = mapping.getKey();
                break;
            }
        }
        if (TextUtils.isEmpty(routePath)) {
            return null;
        }
        for (MiniAppInfo item : getMiniAppStack()) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(item.getRoutePath(), routePath)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Pops the top page, the most recently attached one, and finishes it; the stack must hold at
     * least one page.
     */
    private void finishActivity(Stack<BaseMiniAppActivity> stack) {
        BaseMiniAppActivity miniAppActivity = stack.pop();
        miniAppActivity.finish();
    }

    /**
     * Below Android M the page only finishes and its task stays; from M on the task is finished
     * and removed as well.
     */
    private void finishAndRemoveTask(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.finish();
        } else {
            activity.finishAndRemoveTask();
        }
    }

    /**
     * A key already on the stack with no target page gets only NEW_TASK, so its existing task is
     * brought forward unchanged. A new app, or a URL naming a target page, also gets CLEAR_TASK,
     * so the task restarts with the routed page.
     */
    private int getFlags(String miniAppId, boolean jumpToTargetPage) {
        if (indexOfCurrentStack(miniAppId) != -1 && !jumpToTargetPage) {
            return Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    /**
     * The instance is created through Holder on the first call.
     */
    public static MiniAppPageManager getInstance() {
        return Holder.mInstance;
    }

    /**
     * Returns "" rather than null when the class has no app on the stack, which
     * onMiniAppBackground treats as nothing to do.
     */
    private String getMiniAppKey(Class<? extends Activity> activityClass) {
        MiniAppInfo info = findMiniAppInfo(activityClass);
        if (info != null) {
            return info.getMiniAppKey();
        }
        return "";
    }

    /**
     * An app already on the stack keeps its route. Otherwise this returns the first mapped route
     * that no stack entry uses, in HashMap iteration order rather than insertion order, and null
     * when every route is taken. Example: with miniapp_01 and miniapp_02 in use, some other mapped
     * route is returned.
     */
    private String getRoutePath(String miniAppKey) {
        int index = indexOfCurrentStack(miniAppKey);
        if (index != -1) {// 已存在栈中
            MiniAppInfo info = getMiniAppStack().get(index);
            return info.getRoutePath();
        } else {
            for (Map.Entry<String, Class<? extends Activity>> mapping : ACTIVITY_ROUTE_MAPPING.entrySet()) {
                String routePath = mapping.getKey();
                if (TextUtils.isEmpty(routePath)) {
                    continue;
                }
                boolean hasSame = false;
                for (MiniAppInfo item : getMiniAppStack()) {
                    if (item == null) {
                        continue;
                    }
                    if (TextUtils.equals(item.getRoutePath(), routePath)) {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    return routePath;// 找到第一个未被使用的进程
                }
            }
        }
        return null;
    }

    /**
     * Runs when the last counted page of a class is destroyed. Drops the script runtime for the
     * app's key, then finishes any remaining pages of that class and clears its data.
     */
    private void notifyMiniAppExit(Class<? extends Activity> activityClass) {
        MiniAppQuickJSFactor.remove(getMiniAppKey(activityClass));
        removeMiniApp(activityClass, true);
    }

    /**
     * Calls onHide and binds HIDE to the app's script runtime without touching the started-page
     * counter; no-op when the class has no stack entry.
     */
    private void notifyMiniAppHide(Class<? extends Activity> activityClass) {
        MiniAppInfo info = findMiniAppInfo(activityClass);
        if (info == null) {
            return;
        }
        IMiniAppCallback callback = getMiniAppKeyCallback(info.getMiniAppKey());
        if (callback != null) {
            callback.onHide();
        }
        MiniAppQuickJSFactor.get(info.getMiniAppKey()).bindMiniAppLifeCycle(MiniAppLifeCycle.HIDE);
    }

    /**
     * Counterpart of notifyMiniAppHide for SHOW and onShow.
     */
    private void notifyMiniAppShow(Class<? extends Activity> activityClass) {
        MiniAppInfo info = findMiniAppInfo(activityClass);
        if (info == null) {
            return;
        }
        IMiniAppCallback callback = getMiniAppKeyCallback(info.getMiniAppKey());
        if (callback != null) {
            callback.onShow();
        }
        MiniAppQuickJSFactor.get(info.getMiniAppKey()).bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW);
    }

    /**
     * Resolves the key from the class, empty if it has no stack entry, and decrements that key's
     * started-page count.
     */
    private void onMiniAppBackground(Class<? extends Activity> activityClass) {
        String miniAppKey = getMiniAppKey(activityClass);
        onMiniAppBackground(miniAppKey);
    }

    /**
     * Called from onActivityStarted for each mini-app page. Only the page that raises the count
     * from 0 triggers SHOW with the page's argument bundle, a stay-begin statistic and onShow;
     * later pages only increment. Example: the entry page starts (0 to 1, SHOW), then a second
     * page starts (1 to 2, nothing fires).
     */
    private void onMiniAppFront(Activity activity) {
        String miniAppId = getMiniAppKey(activity.getClass());
        Integer count = getMiniAppBackgroundCount().get(miniAppId);
        // A key with no entry counts as 0, so the first start after an open or after cleanup
        // always shows.
        count = count == null ? 0 : count;

        if (count == 0) {
            BaseMiniAppActivity baseMiniAppActivity = (BaseMiniAppActivity) activity;
            MiniAppQuickJSFactor.get(miniAppId).bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW, baseMiniAppActivity.getMiniAppArgument());
            IMiniAppCallback callback = getMiniAppKeyCallback(miniAppId);
            // app外回来记录
            MiniAppStatistics.miniAppStayBegin(miniAppId, getAppMiniStartType().get(miniAppId));
            if (callback != null) {
                callback.onShow();
            }
            LogUtils.d("小程序切换到前台：" + miniAppId);
        }

        count++;
        getMiniAppBackgroundCount().put(miniAppId, count);
    }

    /**
     * Tells each JsBridgeFragment held directly by the page's fragment manager that its page is
     * hidden; called on every stop, before the app-level counter changes.
     */
    private void onPageHide(Activity activity) {
        FragmentManager fragmentManager = ((BaseMiniAppActivity) activity).getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof JsBridgeFragment) {
                ((JsBridgeFragment) fragment).onPageHide();
            }
        }
    }

    /**
     * Opens a downloaded test build. Builds the URL from the key and decides between a hot and a
     * cold start. Removes a stack entry that is not this exact test build, registers the callback
     * and navigates; onArrival records a type-1 entry carrying the version.
     */
    private void openTestAppEntry(final String miniAppId,
                                  final String miniAppName,
                                  final String miniAppIcon,
                                  final int version,
                                  Bundle args,
                                  final Activity activity,
                                  final IMiniAppCallback lifeCycleCallback) {
        final StringBuilder urlBuilder = new StringBuilder("exampleapp://");
        urlBuilder.append(miniAppId).append(".miniapp");
        Bundle bundle = new Bundle();
        // The caller's extras are copied into a new bundle, so the keys below are not written into
        // the caller's bundle.
        bundle.putAll(args == null ? new Bundle() : args);
        final int miniAppVersion = version;
        bundle.putString("url", urlBuilder.toString());
        bundle.putString("mini_app_name", miniAppName);
        bundle.putString("mini_app_icon", miniAppIcon);
        bundle.putInt("mini_app_version_type", 1);
        // PageCellType.ENTRY_PAG
        bundle.putInt("page_cell_type", 0);
        // PageCellTitleType.ENTRY_PAG
        bundle.putInt("page_cell_title_type", 0);
        // WebkitType.MINI_APP
        bundle.putInt("webkit_type", 1);
        bundle.putString("appkey", miniAppId);
        // 查找小程序的是不是在栈中
        int index = indexOfCurrentStack(miniAppId);
        // 记录测试版本
        final int version_old = miniAppVersion;
        LogUtils.e(String.valueOf(version_old));
        // Hot start only when the stacked entry is a test build (type 1) of the same version; a
        // production entry or another version counts as a cold run with source "3".
        if (index != -1 && MiniAppPageManager.getInstance().getMiniAppStack().get(index).getMiniAppVersionType() == 1 && MiniAppPageManager.getInstance().getMiniAppStack().get(index).getVersionCode() == miniAppVersion) {
            // 判断在栈中是不是最新的代码
            // 小程序热启动统计
            MiniAppStatistics.miniAppRunHot(miniAppId, String.valueOf(miniAppVersion));
            MiniAppPageManager.getInstance().getAppMiniStartType().put(miniAppId, "1");
        } else {
            // 小程序冷启动统计
            MiniAppStatistics.miniAppRun(miniAppId, "3", MiniAppStatistics.getMiniAppOldVersion(miniAppId), MiniAppStatistics.getMiniAppNowVersion(miniAppId));
            MiniAppPageManager.getInstance().getAppMiniStartType().put(miniAppId, "0");
        }

        // An entry that is not this exact test build is finished and its data cleared. The key is
        // then off the stack when getFlags and getRoutePath run below, giving CLEAR_TASK and a
        // free route.
        if (index != -1) {
            // 判断在栈中是不是最新的代码
            if (MiniAppPageManager.getInstance().getMiniAppStack().get(index).getMiniAppVersionType() != 1 || MiniAppPageManager.getInstance().getMiniAppStack().get(index).getVersionCode() != miniAppVersion) {
                // 清楚小程序独立环境
                MiniAppPageManager.getInstance().removeMiniApp(miniAppId);
            }
        }

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onLaunch();
        }
        // Stored even when null, replacing any callback an earlier open registered for the key.
        getMiniAppKeyCallbackMapping().put(miniAppId, lifeCycleCallback);
        getMinAppStartFromSource().put(miniAppId, "3");
        // Arguments are evaluated left to right, so getFlags and getRoutePath both see the stack
        // after the removal above.
        RouteProvider.getInstance()
                .getService(JsBridgeService.class)
                .open(activity, bundle, getFlags(miniAppId, urlWithTargetPage(urlBuilder.toString())), getRoutePath(miniAppId), new NavCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                        super.onFound(postcard);
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        super.onLost(postcard);
                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        // The stack entry exists only once navigation arrives; until then
                        // indexOfCurrentStack does not find this key.
                        MiniAppInfo info = new MiniAppInfo();
                        info.setMiniAppKey(miniAppId);
                        info.setVersionCode(miniAppVersion);
                        info.setRoutePath(postcard.getPath());
                        info.setMiniAppVersionType(1);
                        addMiniApp(info);
                    }
                });
    }

    private void removeMiniAppCallback(String miniAppKey) {
        getMiniAppKeyCallbackMapping().remove(miniAppKey);
    }

    /**
     * Clears everything held for one app. It removes the class's page count, then, if the class
     * still has a stack entry, fires onExit and drops the callback, stack entry, config, script
     * runtime, source and started-page count, and finally removes empty tasks. findMiniAppInfo
     * must run before removeMiniAppStack, since the key is found through the stack entry.
     */
    private void removeMiniAppData(Class<? extends Activity> activityClass) {
        getMiniAppActivityCountMapping().remove(activityClass.getName());
        MiniAppInfo info = findMiniAppInfo(activityClass);
        if (info != null) {
            IMiniAppCallback callback = getMiniAppKeyCallback(info.getMiniAppKey());
            if (callback != null) {
                callback.onExit();
            }
            removeMiniAppCallback(info.getMiniAppKey());
            removeMiniAppStack(info.getMiniAppKey());
            MiniAppConfigCenter.remove(info.getMiniAppKey());
            MiniAppQuickJSFactor.remove(info.getMiniAppKey());
            getMinAppStartFromSource().remove(info.getMiniAppKey());
            getMiniAppBackgroundCount().remove(info.getMiniAppKey());
        }
        clearMiniAppHistory();
    }

    /**
     * Removes the first entry with the key; nothing happens when the key is absent.
     */
    private void removeMiniAppStack(String miniAppKey) {
        int index = indexOfCurrentStack(miniAppKey);
        if (index != -1) {// 存在
            getMiniAppStack().remove(index);
        }
    }

    /**
     * True only when the URL has a non-empty "path" query parameter. For example
     * "...?path=pages/detail" gives true, while "path=" or no such parameter gives false; a null
     * or empty URL also gives false.
     */
    public static boolean urlWithTargetPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return !TextUtils.isEmpty(uri.getQueryParameter("path"));
        }
        return false;
    }

    public Map<String, String> getAppMiniStartType() {
        return mMiniAppStartType;
    }

    /**
     * Page count for the class as kept by the lifecycle callbacks, 0 when none is recorded.
     */
    public int getCurrentMiniAppPageCount(Class<? extends Activity> activityClass) {
        Integer count = getMiniAppActivityCountMapping().get(activityClass.getName());
        if (count == null) {
            return 0;
        }
        return count;
    }

    public Map<String, String> getMinAppStartFromSource() {
        return mMiniAppStartFromSource;
    }

    public Map<String, Integer> getMiniAppActivityCountMapping() {
        return mMiniAppActivityCountMapping;
    }

    /**
     * Returns the live list itself, so any edit by a caller changes the manager's state; the other
     * getters likewise return the live collections.
     */
    public List<WeakReference<BaseMiniAppActivity>> getMiniAppActivityList() {
        return mMiniAppActivityList;
    }

    public Map<String, Integer> getMiniAppBackgroundCount() {
        return mMiniAppBackgroundCount;
    }

    public IMiniAppCallback getMiniAppKeyCallback(String miniAppKey) {
        return getMiniAppKeyCallbackMapping().get(miniAppKey);
    }

    public Map<String, IMiniAppCallback> getMiniAppKeyCallbackMapping() {
        return mMiniAppKeyCallbackMapping;
    }

    /**
     * 移除列表中已销毁的Activity
     *
     * @return 移除失效Activity的list
     */
    public List<WeakReference<BaseMiniAppActivity>> getMiniAppList() {
        List<WeakReference<BaseMiniAppActivity>> scrapActivityList = new ArrayList<>();
        // As in attach, the null element makes removeAll also delete null entries.
        scrapActivityList.add(null);
        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> weakReference = getMiniAppActivityList().get(i);
            if (weakReference == null) {
                continue;
            }
            BaseMiniAppActivity miniAppActivity = weakReference.get();
            if (ActivityUtils.isActivityDestroyed(miniAppActivity)) {
                scrapActivityList.add(weakReference);
            }
        }
        getMiniAppActivityList().removeAll(scrapActivityList);
        // The returned list is the manager's own list, not a copy; removeMiniApp removes entries
        // from it through its iterator.
        return getMiniAppActivityList();
    }

    /**
     * Clamps the configured limit: a negative value gives MINIAPP_DEFAULT_COUNT (3), anything
     * above 6 gives 6, and 0 to 6 pass through. Example: config 10 gives 6 and config -1 gives 3.
     * A result of 0 makes moveTaskToBack close the app instead of keeping it in the background.
     */
    public int getMiniAppMaxCount() {
        int maxCount = BridgeManager.getInstance().getWebKitConfig().miniAppMaxCount;
        if (maxCount < 0) {
            maxCount = MINIAPP_DEFAULT_COUNT;
        }
        if (maxCount > MINIAPP_MAX_COUNT) {
            maxCount = MINIAPP_MAX_COUNT;
        }
        return maxCount;
    }

    public List<MiniAppInfo> getMiniAppStack() {
        return mMiniAppStack;
    }

    /**
     * Collects the live pages of one class in the list's creation order, so the top of the
     * returned Stack is the most recently created page. The Stack is a new object, so popping it
     * does not change the tracked list.
     */
    public Stack<BaseMiniAppActivity> getTaskActivity(Class<? extends Activity> activityClass) {
        Stack<BaseMiniAppActivity> stack = new Stack<>();
        for (WeakReference<BaseMiniAppActivity> weakReference : mMiniAppActivityList) {
            if (weakReference == null) {
                continue;
            }
            BaseMiniAppActivity activity = weakReference.get();
            if (activity == null) {
                continue;
            }
            if (activity.getClass() != activityClass) {
                continue;
            }
            stack.add(weakReference.get());
        }
        return stack;
    }

    /**
     * Linear search returning the first index whose key equals miniAppKey, skipping null entries,
     * or -1 when absent; TextUtils.equals also matches a null key to an entry whose key is null.
     */
    public int indexOfCurrentStack(String miniAppKey) {
        int index = -1;
        for (int i = 0; i < getMiniAppStack().size(); i++) {
            MiniAppInfo info = getMiniAppStack().get(i);
            if (info == null) {
                continue;
            }
            if (TextUtils.equals(miniAppKey, info.getMiniAppKey())) {// 已存在栈中
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Must run once, before any mini-app page opens, because page counts, the weak page list and
     * the show/hide counters are fed only by these callbacks.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Every callback here ignores activities that are not BaseMiniAppActivity.
                if (!(activity instanceof BaseMiniAppActivity)) {
                    return;
                }
                // 小程序Activity计数
                Integer activityCount = getCurrentMiniAppPageCount(activity.getClass());
                activityCount = activityCount + 1;
                getMiniAppActivityCountMapping().put(activity.getClass().getName(), activityCount);
                attach(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (!(activity instanceof BaseMiniAppActivity)) {
                    return;
                }
                // 小程序Activity计数
                int count = getCurrentMiniAppPageCount(activity.getClass());
                if (count >= 1) {
                    getMiniAppActivityCountMapping().put(activity.getClass().getName(), count - 1);
                }
                if (count <= 1) {
                    // Exit removes the class's count entry and finishes any remaining pages of the
                    // class, so the counter restarts at 0 on the next open.
                    notifyMiniAppExit(activity.getClass());
                }
                // detach prunes this page's reference whatever the exit path already removed.
                detach(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (!(activity instanceof BaseMiniAppActivity)) {
                    return;
                }
                onMiniAppFront(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (!(activity instanceof BaseMiniAppActivity)) {
                    return;
                }
                // Fragments learn the page is hidden on every stop; the app-level HIDE follows
                // only when this was the app's last started page.
                onPageHide(activity);
                onMiniAppBackground(activity.getClass());
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                // Sends onMemoryWarning to every registered callback, skipping keys stored with
                // null.
                for (Map.Entry<String, IMiniAppCallback> entry : getMiniAppKeyCallbackMapping().entrySet()) {
                    IMiniAppCallback callback = entry.getValue();
                    if (callback != null) {
                        callback.onMemoryWarning();
                    }
                }
            }

            @Override
            public void onTrimMemory(int level) {

            }
        });
    }

    /**
     * Handles leaving the top mini app. With a limit of 0 nothing stays in the background: its
     * pages are finished, the started-page count is decremented to fire HIDE, and all its data is
     * cleared. Otherwise its task moves to the back with a slide-down exit animation and its state
     * is kept.
     */
    public void moveTaskToBack() {
        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        if (!(topActivity instanceof BaseMiniAppActivity)) {
            return;
        }
        if (getMiniAppMaxCount() <= 0) {
            removeMiniApp(topActivity.getClass(), false);
            onMiniAppBackground(topActivity.getClass());
            removeMiniAppData(topActivity.getClass());
        } else {
            topActivity.moveTaskToBack(true);
            topActivity.overridePendingTransition(0,
                    R.anim.maia_webkit_activity_slide_out_to_bottom);
        }
    }

    public void navigateBack(Class<? extends Activity> activityClass) {
        navigateBack(activityClass, 0);
    }

    /**
     * Finishes pages of the class from the top. A delta of 0 or 1 finishes exactly one page, and
     * larger values are capped at size - 1 so the first-created page survives. Example with 4
     * pages: delta 2 finishes two, and delta 10 becomes 3 and leaves only the first page.
     */
    public void navigateBack(Class<? extends Activity> activityClass, int delta) {
        Stack<BaseMiniAppActivity> stack = getTaskActivity(activityClass);
        if (delta <= 1) {
            finishActivity(stack);
        } else {
            if (delta >= stack.size()) {
                delta = stack.size() - 1;
            }
            for (int i = 0; i < delta; i++) {
                finishActivity(stack);
            }
        }
    }

    /**
     * Decrements the key's started-page count, never below 0. A missing entry counts as 1, so it
     * drops to 0 and still fires HIDE. Reaching 0 binds HIDE to the script runtime, calls onHide
     * and ends the stay statistic. Example: 2 to 1 fires nothing, then 1 to 0 fires HIDE.
     */
    private void onMiniAppBackground(String miniAppKey) {
        if (TextUtils.isEmpty(miniAppKey)) {
            return;
        }
        Integer count = getMiniAppBackgroundCount().get(miniAppKey);
        count = count == null ? 1 : count;

        if (count >= 1) {
            count--;
        }

        getMiniAppBackgroundCount().put(miniAppKey, count);
        if (count == 0) {
            MiniAppQuickJSFactor.get(miniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.HIDE);
            IMiniAppCallback callback = getMiniAppKeyCallback(miniAppKey);
            if (callback != null) {
                callback.onHide();
            }
            // 小程序活动结束
            MiniAppStatistics.miniAppStayEnd(miniAppKey, getAppMiniStartType().get(miniAppKey));
            LogUtils.d("小程序切换到后台： " + miniAppKey);
        }
    }

    /**
     * Opens a production mini app (version type 0) from the URL in args, using a plain Context and
     * no transition animation. A stacked entry of another version type is first removed with its
     * data. The callback is then launched and registered, args is filled in place with the page
     * keys, and the URL is cached. A hot, cold or target-page start then sets the statistics,
     * start type and source, and navigation is posted after openTime.
     */
    public void openPageAsMiniAppEntry(Context context, @NonNull Bundle args, IMiniAppCallback callback) {
        String url = args.getString("url", "");
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("URL can not be NULL");
            return;
        }

        // The key is taken from the URL; when none can be read the method stops before the
        // callback is launched.
        final String miniAppKey = BridgeUtil.getAppKeyFromUrl(url);
        if (TextUtils.isEmpty(miniAppKey)) {
            LogUtils.e("Is not a legal URL");
            return;
        }

        // 查找小程序的是不是在栈中
        int index = indexOfCurrentStack(miniAppKey);
        if (index != -1) {
            // 判断在栈中是不是最新的代码
            if (MiniAppPageManager.getInstance().getMiniAppStack().get(index).getMiniAppVersionType() != 0) {
                // 清楚小程序独立环境
                MiniAppPageManager.getInstance().removeMiniApp(miniAppKey);
            }
        }
        if (callback != null) {
            callback.onLaunch();
        }
        getMiniAppKeyCallbackMapping().put(miniAppKey, callback);
        // PageCellType.ENTRY_PAG
        args.putInt("page_cell_type", 0);
        // PageCellTitleType.ENTRY_PAG
        args.putInt("page_cell_title_type", 0);
        // WebkitType.MINI_APP
        args.putInt("webkit_type", 1);
        args.putString("appkey", miniAppKey);
        // This cached URL is what resetMiniApp later reopens.
        MiniAppCache.saveMiniUrl(miniAppKey, url);

        boolean jumpToTargetPage = urlWithTargetPage(url);
        // Version passed to the run statistic, "0" when none is cached.
        String version = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));

        // 打开时间
        long openTime = 0;
        // 查找小程序的是不是在栈中
        int index2 = indexOfCurrentStack(miniAppKey);
        int flags = getFlags(miniAppKey, jumpToTargetPage);
        String routePath = getRoutePath(miniAppKey);// 获取进程路由轨迹
        String minAppStartFromSource;
        // A target-page URL always counts as a fresh run. If the app is running, its pages are
        // finished without clearing data, so the stack entry and its route remain, and the launch
        // waits 1000 ms for those pages to close.
        if (jumpToTargetPage) {
            MiniAppStatistics.remove(miniAppKey);
            MiniAppStatistics.miniAppRun(miniAppKey, "2", version, version);
            if (index2 != -1) {// 已存在栈中，打开时间延时一秒，等待关闭结束
                removeMiniApp(miniAppKey, false);
                openTime = 1000;
            }
            getAppMiniStartType().put(miniAppKey, "0");
            minAppStartFromSource = "2";
        } else if (index2 != -1) {// 热启动
            MiniAppStatistics.miniAppRunHot(miniAppKey, MiniAppStatistics.getMiniAppNowVersion(miniAppKey));
            getAppMiniStartType().put(miniAppKey, "1");
            minAppStartFromSource = "1";
        } else {// 冷启动
            MiniAppStatistics.remove(miniAppKey);
            MiniAppStatistics.miniAppRun(miniAppKey, "1", version, version);
            getAppMiniStartType().put(miniAppKey, "0");
            minAppStartFromSource = "1";
        }

        getMinAppStartFromSource().put(miniAppKey, minAppStartFromSource);
        // Even with openTime 0 the navigation is posted rather than run inline.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteProvider.getInstance()
                        .getService(JsBridgeService.class)
                        .open(context, args, flags, routePath, new NavCallback() {
                            @Override
                            public void onFound(Postcard postcard) {
                                super.onFound(postcard);
                            }

                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                            }

                            @Override
                            public void onArrival(Postcard postcard) {
                                // Entry pages record version type 0 and no version code; a later
                                // test open of the same key therefore sees a non-test entry and
                                // removes it.
                                MiniAppInfo info = new MiniAppInfo();
                                info.setMiniAppKey(miniAppKey);
                                info.setRoutePath(postcard.getPath());
                                info.setMiniAppVersionType(0);
                                addMiniApp(info);
                            }
                        });
            }
        }, openTime);

    }

    /**
     * Same flow as the Context overload, but launched from an Activity with a slide-in-from-bottom
     * enter and fade-out transition. The stack entry also records which mini app launched it.
     */
    public void openPageAsMiniAppEntry(Activity activity, @NonNull Bundle args, IMiniAppCallback callback) {
        String url = args.getString("url", "");
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("URL can not be NULL");
            return;
        }

        final String miniAppKey = BridgeUtil.getAppKeyFromUrl(url);
        if (TextUtils.isEmpty(miniAppKey)) {
            LogUtils.e("Is not a legal URL");
            return;
        }

        // 查找小程序的是不是在栈中
        int index = indexOfCurrentStack(miniAppKey);
        if (index != -1) {
            // 判断在栈中是不是最新的代码
            if (MiniAppPageManager.getInstance().getMiniAppStack().get(index).getMiniAppVersionType() != 0) {
                // 清除小程序独立环境
                MiniAppPageManager.getInstance().removeMiniApp(miniAppKey);
            }
        }
        if (callback != null) {
            callback.onLaunch();
        }
        getMiniAppKeyCallbackMapping().put(miniAppKey, callback);
        // PageCellType.ENTRY_PAG
        args.putInt("page_cell_type", 0);
        // PageCellTitleType.ENTRY_PAG
        args.putInt("page_cell_title_type", 0);
        // WebkitType.MINI_APP
        args.putInt("webkit_type", 1);
        args.putString("appkey", miniAppKey);
        MiniAppCache.saveMiniUrl(miniAppKey, url);

        boolean jumpToTargetPage = urlWithTargetPage(url);
        String version = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));


        // 打开时间
        long openTime = 0;
        // 查找小程序的是不是在栈中
        int index2 = indexOfCurrentStack(miniAppKey);
        int flags = getFlags(miniAppKey, jumpToTargetPage);
        String routePath = getRoutePath(miniAppKey);// 获取进程路由轨迹
        String minAppStartFromSource;
        if (jumpToTargetPage) {
            MiniAppStatistics.remove(miniAppKey);
            MiniAppStatistics.miniAppRun(miniAppKey, "2", version, version);
            if (index2 != -1) {// 已存在栈中，打开时间延时一秒，等待关闭结束
                removeMiniApp(miniAppKey, false);
                openTime = 1000;
            }
            getAppMiniStartType().put(miniAppKey, "0");
            minAppStartFromSource = "2";
        } else if (index2 != -1) {// 热启动
            MiniAppStatistics.miniAppRunHot(miniAppKey, MiniAppStatistics.getMiniAppNowVersion(miniAppKey));
            getAppMiniStartType().put(miniAppKey, "1");
            minAppStartFromSource = "1";
        } else {// 冷启动
            MiniAppStatistics.remove(miniAppKey);
            MiniAppStatistics.miniAppRun(miniAppKey, "1", version, version);
            getAppMiniStartType().put(miniAppKey, "0");
            minAppStartFromSource = "1";
        }

        getMinAppStartFromSource().put(miniAppKey, minAppStartFromSource);
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteProvider.getInstance()
                        .getService(JsBridgeService.class)
                        .open(activity, args, flags, routePath, R.anim.maia_webkit_activity_slide_in_from_bottom, android.R.anim.fade_out, new NavCallback() {
                            @Override
                            public void onFound(Postcard postcard) {
                                super.onFound(postcard);
                            }

                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                            }

                            @Override
                            public void onArrival(Postcard postcard) {
                                MiniAppInfo info = new MiniAppInfo();
                                info.setMiniAppKey(miniAppKey);
                                info.setRoutePath(postcard.getPath());
                                info.setMiniAppVersionType(0);
                                // Null when args carries no "launch_from_miniapp_id" extra.
                                info.setLaunchFromAppKey(args.getString("launch_from_miniapp_id"));
                                addMiniApp(info);
                            }
                        });
            }
        }, openTime);

    }


    /**
     * Opens another page of an app in relaunch mode (page cell type 2), with the URL built from
     * the app key and its secondary entry page path. The route comes from getRoutePath, so a key
     * on the stack reuses its activity class. Nothing is pushed on the stack and no callback or
     * statistic changes. A new bundle is made when args is null; otherwise the caller's bundle is
     * filled in.
     */
    public void openPageAsMiniAppReLaunch(Activity activity,
                                          MiniAppConfigModel info,
                                          int miniAppVersionType, Bundle args) {
        args = args == null ? new Bundle() : args;
        String url = MiniAppUtils.buildMiniPageUrl(info.getMiniAppKey(), info.getSecondaryEntryPagePath());
        args.putString("url", url);
        // PageCellType.RELAUNCH_PAG
        args.putInt("page_cell_type", 2);
        // WebkitType.MINI_APP
        args.putInt("webkit_type", 1);
        args.putInt("mini_app_version_type", miniAppVersionType);
        RouteProvider.getInstance()
                .getService(JsBridgeService.class)
                .open(activity, args, getRoutePath(info.getMiniAppKey()));
    }

    /**
     * Same as openPageAsMiniAppReLaunch, with page cell type 3 for a redirect.
     */
    public void openPageAsMiniAppRedirect(Activity activity,
                                          MiniAppConfigModel info,
                                          int miniAppVersionType,
                                          Bundle args) {
        args = args == null ? new Bundle() : args;
        String url = MiniAppUtils.buildMiniPageUrl(info.getMiniAppKey(), info.getSecondaryEntryPagePath());
        args.putString("url", url);
        // PageCellType.REDIRECT_PAG
        args.putInt("page_cell_type", 3);
        // WebkitType.MINI_APP
        args.putInt("webkit_type", 1);
        args.putInt("mini_app_version_type", miniAppVersionType);
        RouteProvider.getInstance()
                .getService(JsBridgeService.class)
                .open(activity, args, getRoutePath(info.getMiniAppKey()));
    }

    /**
     * Same as openPageAsMiniAppReLaunch, with page cell type 1 and title type 1 for a secondary
     * page.
     */
    public void openPageAsMiniAppSecondary(Activity activity,
                                           MiniAppConfigModel info,
                                           int miniAppVersionType,
                                           Bundle args) {
        args = args == null ? new Bundle() : args;
        String url = MiniAppUtils.buildMiniPageUrl(info.getMiniAppKey(), info.getSecondaryEntryPagePath());
        args.putString("url", url);
        // PageCellType.SECONDARY_PAG
        args.putInt("page_cell_type", 1);
        // PageCellTitleType.SECONDARY_PAG
        args.putInt("page_cell_title_type", 1);
        // WebkitType.MINI_APP
        args.putInt("webkit_type", 1);
        args.putInt("mini_app_version_type", miniAppVersionType);
        RouteProvider.getInstance()
                .getService(JsBridgeService.class)
                .open(activity, args, getRoutePath(info.getMiniAppKey()));
    }

    /**
     * Opens a test build described by a QR code string. The load callback gets onStart first, then
     * onCompleted either right after an input error or at the end of onComplete.
     * MiniAppTestProvider needs a FragmentActivity, so any other activity is rejected with an
     * error.
     */
    public void openPageAsMiniAppTestEntry(final Activity activity,
                                           @NonNull final String qrCodeStr,
                                           final Bundle args,
                                           final IMiniAppCallback lifeCycleCallback,
                                           final IMiniAppLoadMessageCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        if (TextUtils.isEmpty(qrCodeStr)) {
            if (callback != null) {
                callback.error("QRCodeStr can not be NULL");
                callback.onCompleted();
            }
            LogUtils.e("QRCodeStr can not be NULL");
            return;
        }

        if (!(activity instanceof FragmentActivity)) {
            if (callback != null) {
                callback.error("The activity cannot be instanceof FragmentActivity");
                callback.onCompleted();
            }
            LogUtils.e("The activity cannot be instanceof FragmentActivity");
            return;
        }


        MiniAppTestProvider.get((FragmentActivity) activity, qrCodeStr).startTask(new MiniAppTestProvider.LoadWatcher() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(@Nullable File localAppDir, String appKey, int appVersion, String appName, String appLogo, BridgeOffLineStatus status) {
                // A build present on disk is opened whatever status reports, including when it was
                // already up to date.
                if (localAppDir != null && localAppDir.exists()) {
                    openTestAppEntry(appKey, appName, appLogo, appVersion, args, activity, lifeCycleCallback);
                } else {
                    if (callback != null) {
                        // 已经是最新的 不用提示
                        if (status.getStatus() != BridgeOffLineStatus.KEEP.getStatus() && status.getStatus() != BridgeOffLineStatus.UPDATED.getStatus()) {
                            callback.error(status.getMessage());
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
    }

    /**
     * 移除全部小程序
     */
    public void removeAllMiniApp() {
        // Collects the activity classes first, skipping entries whose route has no mapped class.
        // It then finishes each class's pages with clear false, so no per-app onExit runs here,
        // and clearAllData wipes every map and the stack at once.
        List<Class<? extends Activity>> classes = new ArrayList<>();
        for (MiniAppInfo app : MiniAppPageManager.getInstance().getMiniAppStack()) {
            if (app == null) {
                continue;
            }
            Class<? extends Activity> activityClass = MiniAppPageManager.ACTIVITY_ROUTE_MAPPING.get(app.getRoutePath());
            if (activityClass == null) {
                continue;
            }
            classes.add(activityClass);
        }

        if (classes.isEmpty()) {
            return;
        }
        Iterator<Class<? extends Activity>> iterator = classes.iterator();
        while (iterator.hasNext()) {
            Class<? extends Activity> activityClass = iterator.next();
            if (activityClass == null) {
                iterator.remove();
                continue;
            }
            removeMiniApp(activityClass, false);
        }
        // Reached only when at least one class was found; an empty stack, or one whose routes have
        // no mapped class, leaves all state as it is.
        clearAllData();
    }

    /**
     * 移除小程序
     *
     * @param activityClass Activity类型，清除整个Activity的对象
     * @param clear         是否清除小程序数据
     */
    public void removeMiniApp(Class<? extends Activity> activityClass, boolean clear) {
        // A null class, as returned by the mapping for an unknown route, is ignored.
        if (activityClass == null) {
            return;
        }

        // The pruned live list itself is iterated, so iterator.remove edits the tracked list
        // directly.
        List<WeakReference<BaseMiniAppActivity>> activities = getMiniAppList();
        if (activities == null || activities.isEmpty()) {
            activities = new ArrayList<>();
        }

        Iterator<WeakReference<BaseMiniAppActivity>> iterator = activities.iterator();

        while (iterator.hasNext()) {
            WeakReference<BaseMiniAppActivity> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }

            BaseMiniAppActivity item = reference.get();
            // Cleared references are dropped on the way.
            if (item == null) {
                iterator.remove();
                continue;
            }

            // Matches the exact class; each such page is removed from the list before it is
            // finished.
            if (item.getClass() == activityClass) {
                iterator.remove();
                finishAndRemoveTask(item);
            }
        }
        // With clear false the stack entry, callback and counters stay, which lets a later open
        // find the app on the stack.
        if (clear) {
            removeMiniAppData(activityClass);
        }
    }

    /**
     * 移除小程序
     *
     * @param miniAppKey 要移除的app key
     * @param clear      是否清除小程序数据
     */
    public void removeMiniApp(String miniAppKey, boolean clear) {
        // Resolves the key's route to its class and delegates; a key not on the stack does
        // nothing.
        int index = indexOfCurrentStack(miniAppKey);
        if (index == -1) {// 不存在
            return;
        }
        MiniAppInfo info = MiniAppPageManager.getInstance().getMiniAppStack().get(index);
        if (info == null) {// 栈为空
            return;
        }

        removeMiniApp(ACTIVITY_ROUTE_MAPPING.get(info.getRoutePath()), clear);
    }

    /**
     * 移除小程序，并清除小程序数据
     *
     * @param miniAppKey 要移除的app key
     */
    public void removeMiniApp(String miniAppKey) {
        // Finishes the app's pages and clears all of its data.
        removeMiniApp(miniAppKey, true);
    }

    /**
     * 刷新小程序
     */
    public void resetMiniApp(final FragmentActivity activity) {
        // Restarts the app shown in the given activity. Its arguments are cloned, so the reopen
        // does not share the old page's bundle. The reopen is scheduled 1500 ms ahead, and the
        // current pages are finished right after scheduling without clearing data, so the reopen
        // still finds the app on the stack.
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        Bundle arguments = MiniAppUtils.getArguments(activity);
        final Bundle bundle = arguments == null ? new Bundle() : (Bundle) arguments.clone();
        final MiniAppInfo miniAppInfo = findMiniAppInfo(activity.getClass());
        final int miniAppType = miniAppInfo.getMiniAppVersionType();
        final int versionCode = miniAppInfo.getVersionCode();
        final String appKey = miniAppInfo.getMiniAppKey();

        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The top activity at run time launches the reopen, since the given activity was
                // asked to finish; when there is none, nothing reopens.
                Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
                if (topActivity != null) {
                    String url = MiniAppCache.getMiniUrl(appKey, "");
                    bundle.putString("url", url);
                    // Production apps reopen from the cached URL; test builds set the now, old and
                    // new versions all to the current one and reopen with an empty name and icon.
                    if (miniAppType == 0) {
                        openPageAsMiniAppEntry(topActivity, bundle, null);
                    } else {// 是测试小程序
                        MiniAppStatistics.setMiniAppNowVersion(appKey, String.valueOf(versionCode));
                        MiniAppStatistics.setMiniAppOldVersion(appKey, String.valueOf(versionCode));
                        MiniAppStatistics.setMiniAppNewVersion(appKey, String.valueOf(versionCode));
                        openTestAppEntry(appKey, "", "", versionCode, bundle, topActivity, null);
                    }
                }
            }
        }, 1500);
        removeMiniApp(activity.getClass(), false);
    }


    /**
     * Creating the singleton also clears empty tasks left in the recent-task list.
     */
    private MiniAppPageManager() {
        clearMiniAppHistory();
    }

    /**
     * The JVM initializes Holder, and so builds the instance, only on first use and only once,
     * under its class-initialization lock.
     */
    public static class Holder {
        public static final MiniAppPageManager mInstance = new MiniAppPageManager();
    }
}
