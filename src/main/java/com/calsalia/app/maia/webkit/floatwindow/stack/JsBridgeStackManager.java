/*
 * Tracks which of six fixed container routes, each tied to its own activity class and task, hold
 * pages the user has collected as floating entries, and saves those entries as JSON in shared
 * preferences. The static stackList holds free routes, currentStackMap maps a float window id to
 * its collected bean and that bean's route, and currentBean is the last page opened. iniPageStack
 * must run first: it sets the cap, seeds the free routes, restores saved beans and hooks lifecycle
 * callbacks that show or hide the floating window depending on the top task. openPageNewStack
 * launches a bean into its stored route or the first free one, while addCurrentCollection and the
 * remove and clear methods move routes between the free list and the map and rewrite or delete the
 * saved JSON. Results come back as SUCCESS or one of the FAIL_* codes.
 */
package com.calsalia.app.maia.webkit.floatwindow.stack;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.SharePreferenceUtils;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description： 交互集合栈管理类<br>
 */
@NBSInstrumented
public class JsBridgeStackManager {
    /**
     * Shared preferences key holding currentStackMap as JSON; written by addCurrentCollection and
     * both remove methods, deleted by clearAllPageCollection, read only in iniPageStack.
     */
    public static final String KEY_FLOAT_BEAN_JSON = "key_float_json";

    /**
     * 交互集合未包含这个页面
     */
    public static final int FAIL_STACK_NO_CONTAIN_PAGE = 4;

    /**
     * 超出最大集合数
     */
    public static final int FAIL_STACK_COUNT_EXCEEDED = 3;

    /**
     * 当前页面无返回
     */
    public static final int FAIL_CURRENT_PAGE_EMPTY = 2;

    /**
     * 成功
     */
    public static final int SUCCESS = 1;

    /**
     * Private, so Holder.mInstance is the only instance; stackList and currentStackMap are static
     * while stackCount and currentBean are per instance, which with one instance comes to the same
     * thing.
     */
    private JsBridgeStackManager() {

    }

    public static class Holder {
        /**
         * Created when Holder is first loaded, on the first get() call, relying on JVM class
         * initialisation for thread-safe lazy creation.
         */
        public static final JsBridgeStackManager mInstance = new JsBridgeStackManager();
    }

    public static JsBridgeStackManager get() {
        return Holder.mInstance;
    }

    /**
     * 最多缓存交互集合数
     */
    public int stackCount = 3;

    //页面地址栈,这里只记录一份  最多缓存页面栈应与，定义的activity数量相等
    public static ArrayList<String> stackList = new ArrayList<>();

    //缓存中的交互对象
    public static Map<String, WebFloatBean> currentStackMap = new HashMap<>();
    //当前要打开的交互页面
    public WebFloatBean currentBean;


    /**
     * 根据页面路径获取对应的Activity类名
     */
    private String getActivityNameForStackName(String stackName) {
        // Maps one of the six routes to its activity class by the two-digit suffix, e.g.
        // ".../jsbridge03" gives "...JsBridgeActivity03"; any other route gives null, and a null
        // argument throws NullPointerException because a String switch dereferences it.
        switch (stackName) {
            case "/maia_jsbridge/page/jsbridge01":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "01";
            case "/maia_jsbridge/page/jsbridge02":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "02";
            case "/maia_jsbridge/page/jsbridge03":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "03";
            case "/maia_jsbridge/page/jsbridge04":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "04";
            case "/maia_jsbridge/page/jsbridge05":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "05";
            case "/maia_jsbridge/page/jsbridge06":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "06";
            default:
                return null;
        }
    }

    /**
     * 添加当前交互页面到缓存中
     *
     * @return 是否添加成功
     */
    public int addCurrentCollection() {
        // Null here means nothing was opened yet or the top task is not a container page.
        WebFloatBean configs = getCurrentPageConfigs();
        if (configs != null) {
            // A page already collected keeps its slot.
            if (currentStackMap.containsKey(configs.getFloatWindowId())) {
                // Already collected: only its task is sent back again; map, free list and storage
                // are unchanged.
                moveTaskToBack();
                return SUCCESS;
            }
            // stackCount caps the collected pages, and requiring more than one free route means
            // that after the current task's route is removed below, at least one remains for
            // openPageNewStack. Example: cap 3 with two collected passes; with three collected the
            // size check fails.
            if (stackList.size() > 1 && currentStackMap.size() < stackCount) {
                // The bean takes over the slot of the task it runs in before it is persisted, so
                // the saved JSON already records which task it lives in.
                String stackName = getCurrentTaskStackName();
                configs.setStackName(stackName);
                currentStackMap.put(configs.getFloatWindowId(), configs);

                SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));
                // The collected page's task goes to the background without being finished, so
                // reopening the bean can bring it back.
                moveTaskToBack();
                // Taking the route out of the free list stops getPagePath from handing it out, so
                // a later uncollected open will not clear this task.
                stackList.remove(stackName);
                return SUCCESS;
            } else {
                // Returned both when the cap is reached and when one or fewer free routes remain.
                return FAIL_STACK_COUNT_EXCEEDED;
            }
        } else {
            return FAIL_CURRENT_PAGE_EMPTY;
        }
    }

    /**
     * 清空所有交互集合
     */
    public int clearAllPageCollection() {

        // For every collected bean the route returns to the free list and its task is finished and
        // removed from recents; a null from findActivity is ignored by removeTask.
        Iterator iterator = currentStackMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry i = (Map.Entry)iterator.next();
            String stackName = ((WebFloatBean)i.getValue()).getStackName();
            // add(0) makes the freed route the next one getPagePath returns.
            stackList.add(0, stackName);

            Activity activity=PageManager.getInstance().findActivity(getActivityNameForStackName(stackName));
            removeTask(activity);

        }

        // Cleared only after the loop, because removing map entries while iterating its entry set
        // without the iterator would throw ConcurrentModificationException.
        currentStackMap.clear();
        // Deleting the key makes the next iniPageStack read the empty default, which jsonToMap
        // turns into null, so nothing is restored.
        SharePreferenceUtils.remove(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON);
        return SUCCESS;
    }

    private String getCurrentTaskStackName() {
        // getSystemService("activity") is the activity manager; getRunningTasks(1) asks for the
        // top task only, whose base activity class is mapped back to a route.
        List<ActivityManager.RunningTaskInfo> taskInfos =((ActivityManager)(TopActivityProvider.getInstance().getTopActivity().getSystemService("activity"))).getRunningTasks(1);
        // Null when the task's base activity is not one of the six container classes.
        return getStackNameForActivityName(taskInfos.get(0).baseActivity.getClassName());
    }

    /**
     * If the top task's route is still free, the task is treated as holding an uncollected page
     * and currentBean is returned; otherwise the route was taken by collection and the bean stored
     * with that route is returned. Either bean gets its activity count set from the task's
     * numRunning. Null when nothing was opened, the base activity is not a container, or no stored
     * bean has the route.
     */
    public WebFloatBean getCurrentPageConfigs() {
        if (currentBean != null) {
            //当前正在显示的activity栈名称
            List<ActivityManager.RunningTaskInfo> taskInfos =((ActivityManager)(TopActivityProvider.getInstance().getTopActivity().getSystemService("activity"))).getRunningTasks(1);
            if (taskInfos.get(0) != null) {
                String className = taskInfos.get(0).baseActivity.getClassName();

                String pagePath = getStackNameForActivityName(className);
                LogUtils.d(className+"||"+pagePath);
                if (pagePath != null) {
                    if (stackList.contains(pagePath)) {
                        LogUtils.d(currentBean.getFloatWindowId());
                        currentBean.setCurrentStackActivitySize(taskInfos.get(0).numRunning);
                        return currentBean;
                    } else {

                        // Linear search because the map is keyed by float window id, not by route.
                        Iterator iterator = currentStackMap.entrySet().iterator();
                        while(iterator.hasNext()){
                            Map.Entry i = (Map.Entry)iterator.next();
                            if(pagePath.equals(((WebFloatBean)i.getValue()).getStackName())){
                                LogUtils.d(((WebFloatBean)i.getValue()).getFloatWindowId());
                                WebFloatBean returnBean=(WebFloatBean)i.getValue();
                                returnBean.setCurrentStackActivitySize(taskInfos.get(0).numRunning);
                                return returnBean;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public Map<String, WebFloatBean> getCurrentStackMap() {
        return currentStackMap;
    }

    /**
     * 获取缓存的交互数
     */
    public int getStackCountMax() {
        return stackCount;
    }

    /**
     * Must run before the other methods: it sets the cap, seeds the six free routes and restores
     * saved collections, so that free list and map start out disjoint.
     */
    public void iniPageStack(Application application,int stackCountMax) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // On every resume the floating window is shown while the top task is not a tracked
                // container page and hidden while one is, since only those make
                // getCurrentPageConfigs non-null.
                if(getCurrentPageConfigs()==null){
                    FloatWindowManager.getInstance().showByMaiaInner();
                }else{
                    FloatWindowManager.getInstance().hideByMaiaInner();
                }

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Every pause in any activity dismisses the item float; the following resume
                // decides again whether the window shows.
                FloatWindowManager.getInstance().dismissAppFloatForItem();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }

        });

        // Clamps the cap to 1..5, e.g. 8 gives 5 and 0 or -2 gives 1; with six routes, five
        // collected still leave one route for new pages.
        stackCount =Math.max(Math.min(stackCountMax, 5), 1);

        //提前缓存好最多允许集合 并无任何交互缓存  页面路径用于模式启动，无历史页面数据
        stackList.add("/maia_jsbridge/page/jsbridge01");
        stackList.add("/maia_jsbridge/page/jsbridge02");
        stackList.add("/maia_jsbridge/page/jsbridge03");
        stackList.add("/maia_jsbridge/page/jsbridge04");
        stackList.add("/maia_jsbridge/page/jsbridge05");
        stackList.add("/maia_jsbridge/page/jsbridge06");

        //从sp中读取缓存的交互

        Map<String, WebFloatBean> data = jsonToMap(SharePreferenceUtils.getString(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, ""));
        // With the "" default jsonToMap returns null, so this branch runs only when something was
        // saved; the restored map then replaces the empty one.
        if (data != null && data.size() > 0) {
            currentStackMap = data;
            //缓存中的交互，不再放入 stackList缓存集合中
            Iterator iterator = data.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry i = (Map.Entry)iterator.next();
                // Routes of restored beans leave the free list so new pages are not launched into
                // them; their tasks are not reopened here.
                stackList.remove(((WebFloatBean)i.getValue()).getStackName());
            }
        }
    }

    /**
     * 当前页面是否已在交互集合中
     */
    public boolean isCollectionCurrentPage() {
        // True only when the top task's bean is stored under its float window id; an uncollected
        // currentBean gives false.
        WebFloatBean configs = getCurrentPageConfigs();
        if (configs != null) {
            return currentStackMap.containsKey(configs.getFloatWindowId());
        }
        return false;
    }

    public void moveTaskToBack() {
        // Passing true moves the top activity's whole task back even when that activity is not the
        // task's root.
        TopActivityProvider.getInstance().getTopActivity().moveTaskToBack(true);
    }


    /**
     * Collected beans reopen their stored route with only FLAG_ACTIVITY_NEW_TASK; others take the
     * first free route with NEW_TASK and CLEAR_TASK, which wipes that task, so an earlier
     * uncollected page there is replaced. currentBean is set after navigating so
     * getCurrentPageConfigs reports the new page.
     */
    public void openPageNewStack(Activity context, Bundle bundle, WebFloatBean configs) {
        LogUtils.d("open:" + configs.getFloatWindowId());
        String pagePath;
        int flag = getNewStackFlag();
        //已经放入缓存中
        if (currentStackMap.containsKey(configs.getFloatWindowId())) {
            pagePath = currentStackMap.get(configs.getFloatWindowId()).getStackName();
        } else {
            flag = getNewStackClearFlag();
            // Empty string when no route is free.
            pagePath = getPagePath();
        }

        LogUtils.d("pagePath:" + pagePath);
        // A null bundle is replaced so the shared extras below can always be written.
        if (bundle == null) bundle = new Bundle();

        //设置通用值
        bundle.putString("url",configs.getUrl());
        bundle.putBoolean("is_float_window",true);
        // Type "3" adds is_fast_app_entry; other types get only url and is_float_window.
        if("3".equals(configs.getType())){
            bundle.putBoolean("is_fast_app_entry",true);
        }

        com.alibaba.android.arouter.facade.Postcard build = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(pagePath);
        build.with(bundle);
        build.withFlags(flag);
        build.navigation(context,null);
        setCurrentPageConfigs(configs);
    }



    /**
     * Same steps as the Activity overload; Java picks that one whenever the argument's static type
     * is Activity. From a non-activity Context, Android requires NEW_TASK to start an activity,
     * and both flag sets include it.
     */
    public void openPageNewStack(Context context, Bundle bundle, WebFloatBean configs) {
        LogUtils.d("open:" + configs.getFloatWindowId());
        String pagePath;
        int flag = getNewStackFlag();
        //已经放入缓存中
        if (currentStackMap.containsKey(configs.getFloatWindowId())) {
            pagePath = currentStackMap.get(configs.getFloatWindowId()).getStackName();
        } else {
            flag = getNewStackClearFlag();
            pagePath = getPagePath();
        }

        LogUtils.d("pagePath:" + pagePath);
        if (bundle == null) bundle = new Bundle();

        //设置通用值
        bundle.putString("url",configs.getUrl());
        bundle.putBoolean("is_float_window",true);
        if("3".equals(configs.getType())){
            bundle.putBoolean("is_fast_app_entry",true);
        }

        com.alibaba.android.arouter.facade.Postcard build = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(pagePath);
        build.with(bundle);
        build.withFlags(flag);
        build.navigation(context,null);
        setCurrentPageConfigs(configs);
    }

    private int getNewStackClearFlag() {
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    private int getNewStackFlag() {
        return Intent.FLAG_ACTIVITY_NEW_TASK;
    }

    private String getPagePath() {
        // Index 0 because clear and remove push freed routes to the front, so a just-released
        // route is reused first.
        if (stackList.size() > 0) {
            return stackList.get(0);
        } else {
            return "";
        }
    }

    /**
     * Frees the current page's route and saves the smaller map but leaves its task running;
     * removePageCollection also finishes the task.
     */
    public int removeCurrentPageCollection(){
        WebFloatBean configs = getCurrentPageConfigs();
        if (configs != null) {
            if (currentStackMap.containsKey(configs.getFloatWindowId())) {
                String stackName = currentStackMap.get(configs.getFloatWindowId()).getStackName();
                currentStackMap.remove(configs.getFloatWindowId());
                // Once free again, this route can be taken by the next uncollected open, whose
                // CLEAR_TASK replaces what the task holds.
                stackList.add(0, stackName);

                SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));
                return SUCCESS;
            } else {
                return FAIL_STACK_NO_CONTAIN_PAGE;
            }
        } else {
            return FAIL_CURRENT_PAGE_EMPTY;
        }
    }

    /**
     * 移除交互集合中的某一个
     *
     * @return 是否移除成功
     */
    public int removePageCollection(WebFloatBean configs) {
        // A null bean reports FAIL_STACK_NO_CONTAIN_PAGE rather than FAIL_CURRENT_PAGE_EMPTY.
        if(configs==null) return FAIL_STACK_NO_CONTAIN_PAGE;

        // Only the argument's float window id is used; the route comes from the stored bean, so a
        // bean carrying just the id is enough.
        if (currentStackMap.containsKey(configs.getFloatWindowId())) {
            //释放栈中页面
            String stackName = currentStackMap.get(configs.getFloatWindowId()).getStackName();
            currentStackMap.remove(configs.getFloatWindowId());
            stackList.add(0, stackName);
            SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));

            // The task is closed after the map is saved, by finding the live activity through its
            // class name.
            Activity activity=PageManager.getInstance().findActivity(getActivityNameForStackName(stackName));
            removeTask(activity);
            return SUCCESS;
        } else {
            return FAIL_STACK_NO_CONTAIN_PAGE;
        }
    }

    /**
     * 清除最近任务戳
     */
    public void removeTask(Activity activity){
        // finishAndRemoveTask exists from API 21; on older versions, or for a null activity,
        // nothing happens.
        if (activity!=null&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        }
    }

    /**
     * 根据Activity类名获取对应的页面路径
     */
    private String getStackNameForActivityName(String pagePath) {
        // Inverse of getActivityNameForStackName: the parameter holds an activity class name, and
        // unknown classes give null.
        switch (pagePath) {
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity01":
                return "/maia_jsbridge/page/jsbridge01";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity02":
                return "/maia_jsbridge/page/jsbridge02";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity03":
                return "/maia_jsbridge/page/jsbridge03";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity04":
                return "/maia_jsbridge/page/jsbridge04";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity05":
                return "/maia_jsbridge/page/jsbridge05";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity06":
                return "/maia_jsbridge/page/jsbridge06";
            default:
                return null;
        }
    }

    /**
     * 设置当前打开的页面
     */
    private void setCurrentPageConfigs(WebFloatBean bean) {
        // The only write to currentBean in this class, so once a page is opened
        // getCurrentPageConfigs no longer returns null merely because nothing was opened.
        this.currentBean = bean;
    }

    /**
     * Returns null for null or empty input; otherwise parses through the Gson wrapper with a
     * TypeToken so values come back as WebFloatBean instead of generic maps.
     */
    public static Map<String, WebFloatBean> jsonToMap(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, WebFloatBean>>() {
            }.getType();
            Map<String, WebFloatBean> map = (Map<String, WebFloatBean>) NBSGsonInstrumentation.fromJson(gson, json, type);
            LogUtils.d(json);
            return map;
        }
        return null;
    }

    /**
     * Serialises the whole map keyed by float window id, each bean carrying its stackName, and
     * logs the result.
     */
    public static String mapToJson(Map<String, WebFloatBean> map) {
        Gson gson = new Gson();
        String json = NBSGsonInstrumentation.toJson(gson, map);
        LogUtils.d(json);
        return json;
    }

    public void setStackCountMax(int size) {
        // Same clamp as iniPageStack; lowering the cap evicts no collected beans, so
        // addCurrentCollection keeps failing until removals bring the map below it.
        stackCount=Math.max(Math.min(size, 5), 1);
    }

}
