/*
 * Routes mini-program navigation calls from a web page to native page handling. handler stores the
 * incoming message and refuses every call when the container is not in mini-app mode. Otherwise it
 * dispatches on the message path to page-level operations (open, redirect, back, tab switch,
 * relaunch) or app-level ones (open another mini-program, return to the launching one, exit).
 * Page-opening operations check the target against MiniAppConfigCenter and pass through
 * openWebViewActivity, which hands the page to the navigation listener and records the outcome in
 * mPageOpened. Results go back to the page through requestJsMethod, which reads mMessage, so
 * handler must run before any callback.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppInfo;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 *
 * @description:
 *        小程序内部容器路由端能力
 */
public class MiniAppRouterHandler implements IBridgehandler {


    /**
     * 约束小程序页面栈最大值
     */
    public static final int MAX_TASK_SIZE = 10;

    /**
     * Host activity, held weakly, so get() may return null once it is gone; most routes check it
     * before use.
     */
    public WeakReference<Activity> activityReference;

    /**
     * Web view that receives callback results; when its referent is gone, requestJsMethod drops
     * the callback.
     */
    public WeakReference<IMaiaWebView> mWebviewWeekReference;

    /**
     * Receives the actual page jumps, JS results and mode failures; when it is null,
     * openWebViewActivity opens nothing and sends no callback.
     */
    public INavigationListener iNavigationListener;

    /**
     * Only WebkitType.MINI_APP enables routing, see supportMiniApp.
     */
    public WebkitType mWebkitType;

    /**
     * Last message given to handler; requestJsMethod reads its quick-JS flag, so it must be set
     * before any callback is sent.
     */
    public Message mMessage;

    /**
     * Key of the current mini-program, used for path validation, stack lookups and as the launch
     * origin passed to other mini-programs.
     */
    public String mAppkey;

    /**
     * Whether the last openWebViewActivity call handed the page to the listener.
     */
    private boolean mPageOpened;

    public static final String HANDLER_NAME = "router";



    /**
     * Path constants are matched exactly by the switch in handler; any other path makes handler
     * return false.
     */
    public static final String PATH_EXIT_MINI_PROGRAM = "/exitMiniProgram";

    public static final String PATH_NAVI_TO_MINI_PROGRAM = "/navigateToMiniProgram";

    public static final String PATH_NAVI_BACK_MINI_PROGRAM = "/navigateBackMiniProgram";

    public static final String PATH_NAVIGATE_TO = "/navigateTo";

    public static final String PATH_REDIRECT_TO = "/redirectTo";

    public static final String PATH_NAVIGATE_BACK = "/navigateBack";

   public static final String PATH_SWITCH_TAB = "/switchTab";

   public static final String PATH_RE_LAUNCH = "/reLaunch";

    /**
     * Only stores its arguments; the activity and web view are wrapped in weak references.
     */
    public MiniAppRouterHandler(Activity activity, String appKey, INavigationListener navigationListener, IMaiaWebView iMaiaWebView, WebkitType webkitType) {

        this.activityReference = new WeakReference<>(activity);

        this.mWebviewWeekReference = new WeakReference<>(iMaiaWebView);

        this.iNavigationListener = navigationListener;

        this.mWebkitType = webkitType;

        this.mAppkey = appKey;

    }


    @Override
    public boolean handler(Message message) {
        // A null message or an unknown path returns false; every other case returns true, even
        // when the route fails and reports only through the callback.
        if (message == null) {
            return false;
        }
        mMessage = message;
        String path = message.getPath();
        // Outside mini-app mode every path is answered with NO_SUPPORT, as long as a query map
        // exists to name the callback, and the call still counts as handled.
        if (!supportMiniApp()) {
            if (!CollectionUtils.isEmpty(message.getQueryMap())) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.NO_SUPPORT);
            }
            return true;
        }

        switch (path){
            case PATH_NAVIGATE_TO:
                navigateTo(message);
                break;
            case PATH_REDIRECT_TO:
                redirectTo(message);
                break;
            case PATH_NAVIGATE_BACK:
                navigateBack(message);
                break;
            case PATH_SWITCH_TAB:
                switchTab(message);
                break;
            case PATH_RE_LAUNCH:
                reLaunch(message);
                break;
            //跳转小程序
            case PATH_NAVI_TO_MINI_PROGRAM:
                navigateToMiniProgram(message);
                break;
            //小程序返回小程序
            case PATH_NAVI_BACK_MINI_PROGRAM:
                navigateBackMiniProgram(message);
                break;
            case PATH_EXIT_MINI_PROGRAM:
                exitMiniProgram(message);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 当前容器是否为小程序模式
     */
    private boolean supportMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    /**
     * 获取url 的Message 封装
     *
     * @param url (path+query)
     * @return Message
     */
    private Message getUrlMessage(String url) {
        return WebViewUtils.creatMessage(url);
    }

    /**
     * Opens a new page on top of the stack. The url query value is turned into a path and query
     * map by creatMessage; the path must be registered for this app and the url must not be a tab
     * page. It uses route type 1 and is the only route that checks the page stack limit.
     */
    private void navigateTo(Message message) {

        // Without a query map there is no callback name, so the call is dropped silently.
        if (CollectionUtils.isEmpty(message.getQueryMap())) {
            return;
        }
        String url = message.getQueryMap().get("url");
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
            return;
        }
        Message urlMessage = getUrlMessage(url);
        String path = urlMessage.getPath();
        HashMap<String, String> queryMap = urlMessage.getQueryMap();

        if (!MiniAppConfigCenter.pathIsValid(mAppkey, path)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + "路径不存在"));
            return;
        }

        // The tab check is given the full url, while pathIsValid above gets only the path.
        if ( MiniAppConfigCenter.isSwitchTabPath(mAppkey, url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能跳转到tabbar页面"));
            return;
        }


        openWebViewActivity(message, true, 1, path, queryMap);

    }

    /**
     * Replaces the current page: it opens the target with route type 2 and no stack-limit check,
     * then closes this page.
     */
    private void redirectTo(Message message) {
        if (CollectionUtils.isEmpty(message.getQueryMap())) {
            return;
        }
        String url = message.getQueryMap().get("url");
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
            return;
        }
        Message urlMessage = getUrlMessage(url);
        String path = urlMessage.getPath();
        HashMap<String, String> queryMap = urlMessage.getQueryMap();

        if (!MiniAppConfigCenter.pathIsValid(mAppkey, path)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
            return;
        }

        if ( MiniAppConfigCenter.isSwitchTabPath(mAppkey, url)) {

            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能重定向到tabbar页面"));
            return;
        }

        openWebViewActivity(message, false, 2, path, queryMap);
        // Closing only after a successful hand-off keeps the current page when validation or the
        // listener rejected the open.
        if (!mPageOpened) {
            return;
        }

        //关闭当前容器
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later on the main thread, after the new page has been handed to the
                // listener.
                closeWebViewActivity(message);
            }
        }, 100L);
    }

   /**
    * Opens the target with route type 3, then finishes every activity in this mini-program's task
    * stack.
    */
   private void reLaunch(Message message) {
       if (activityReference == null || activityReference.get() == null) {
           return;

       }
        if (CollectionUtils.isEmpty(message.getQueryMap())) {
           return;
        }
       String url = message.getQueryMap().get("url");
       if (TextUtils.isEmpty(url)) {

           requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
           return;
       }

       Message urlMessage = getUrlMessage(url);

       String path = urlMessage.getPath();

       HashMap<String, String> queryMap = urlMessage.getQueryMap();

       if (!MiniAppConfigCenter.pathIsValid(mAppkey, path)) {

           requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
           return;
       }

       // The task stack is fetched before the new page is opened and is iterated only if the open
       // succeeded; null entries are skipped.
       Stack<BaseMiniAppActivity> taskActivity = MiniAppPageManager.getInstance().getTaskActivity(activityReference.get().getClass());

       openWebViewActivity(message, false, 3, path, queryMap);
       if (!mPageOpened) {
           return;
       }

       for (BaseMiniAppActivity baseMiniAppActivity: taskActivity) {
           if (baseMiniAppActivity != null) {
               baseMiniAppActivity.finish();
           }
       }


   }

    /**
     * Shows a tab page of this mini-program. Unlike the other routes, the target path must be a
     * tab path. Secondary pages of the same activity class are finished and removed from the
     * shared list, and the remaining entry of that class is told to show the tab.
     */
    private void switchTab(Message message) {

        if (activityReference == null ) {
            return;
        }
        Activity activity = activityReference.get();

        if (!(activity instanceof BaseMiniAppActivity)) {

            return;
        }
        // Only null is rejected here, so an empty map continues, the url lookup yields null and
        // the URL_INVALID answer goes nowhere because no callback name exists.
        if (message.getQueryMap() == null) {

            return;
        }
        String url = message.getQueryMap().get("url");
        if (TextUtils.isEmpty(url)) {

            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage(url + " url传参非法"));
            return;
        }
        Message urlMessage = getUrlMessage(url);
        String path = urlMessage.getPath();
        HashMap<String, String> queryMap = urlMessage.getQueryMap();

        if (!MiniAppConfigCenter.pathIsValid(mAppkey, path)) {

            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
            return;
        }
        if (!MiniAppConfigCenter.isSwitchTabPath(mAppkey, path)) {

            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能跳转到非tabbar页面"));
            return;
        }

       List<WeakReference<BaseMiniAppActivity>> miniAppList = MiniAppPageManager.getInstance().getMiniAppList();

        if(miniAppList.isEmpty()){
            return;
        }

        Iterator<WeakReference<BaseMiniAppActivity>> iterator = miniAppList.iterator();

        BaseMiniAppActivity needShowActivity = null;

        // Walks the shared list once: cleared or null references are removed, activities of other
        // classes are left alone, secondary pages are finished and removed, and each remaining
        // page overwrites needShowActivity, so the last one in list order wins.
        while (iterator.hasNext()) {
            WeakReference<BaseMiniAppActivity> next = iterator.next();

            if (next == null) {
                iterator.remove();
                continue;
            }
            BaseMiniAppActivity miniAppActivity = next.get();
            if(miniAppActivity == null){
                //移除已回收的页面
                iterator.remove();
                continue;
            }
            //判断是不是当前小程序
            if (miniAppActivity.getClass() != activity.getClass()) {
                continue;

            }
           //移除二级页面
            if (miniAppActivity.getPageCellType() == PageCellType.SECONDARY_PAG) {
                iterator.remove();
                miniAppActivity.finish();
                continue;
            }
            needShowActivity = miniAppActivity;
        }

        // A tab url that carries a query string is answered with PATH_FAIL; this does not stop the
        // tab switch that follows.
        if (!CollectionUtils.isEmpty(queryMap)) {

            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " switchTab: url 不支持 queryString"));
        }


        if (needShowActivity != null) {
            MiniAppUtils.showSwitchTab(needShowActivity, path);
        }
    }


    /**
     * Validates a page request and passes it to the navigation listener. url is the page path and
     * queryMap is its own query, while the display options (title, orientation, mode, scroll,
     * close button, X5 flags) come from the outer message's query. mPageOpened is reset first and
     * set true only after jumpToWeb, so callers can tell whether to continue.
     */
    private void openWebViewActivity(Message message, boolean checkTaskFull, int routeType, String url, HashMap<String, String> queryMap) {
        mPageOpened = false;
        if (activityReference == null
                || activityReference.get() == null
                || message.getQueryMap() == null) {
            return;
        }
        // Example: with a limit of 10, a current count of 9 still opens a page and a count of 10
        // is answered with TASK_FULL.
        if (checkTaskFull) {
            // 校验打开的页面是否超出最大页面个数
            if (MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(activityReference.get().getClass()) >= getMiniAppPageMaxCount()) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.TASK_FULL.setMessage("小程序中页面栈最多" + getMiniAppPageMaxCount() + "层"));
                return;
            }
        }
        String title = message.getQueryMap().get("title");
        String htmlTitle = message.getQueryMap().get("htmlTitle");
        String orientation = message.getQueryMap().get("orientation");
        String mode = message.getQueryMap().get("mode");
        String scrollMonitor = message.getQueryMap().get("scrollMonitor");
        String closeVisible = message.getQueryMap().get("closeVisible");
        String isUseX5Webkit = message.getQueryMap().get("isUseX5Webkit");
        String isUseX5FileBrowse = message.getQueryMap().get("isUseX5FileBrowse");

        int titleMode = BundleHandlerContainer.getInstance().getTitleMode();

        LogUtils.w(JSON.toJSONString(message.getQueryMap()));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean isFastApp = false;
        // Any url type other than OTHER must parse into a valid offline model, or a toast is shown
        // and FAIL is reported; such urls with is_fastapp_entry=1 are flagged as fast-app entries.
        UrlType urlType = UrlType.typeOfUrl(url);
        if (urlType != UrlType.OTHER) {
            BridgeLocalOfflineModel offlineModel = BridgeLocalOfflineModel.parse(url);
            if (offlineModel == null || !offlineModel.isValidData()) {
                //如果有校验失败，则直接返回
                MainThreadPostUtils.toast("页面加载失败");
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL);
                return;
            }
            Uri uriParse = Uri.parse(url);
            String stringParameter = uriParse.getQueryParameter("is_fastapp_entry");
            if (TextUtils.equals(stringParameter, String.valueOf(1)))//快应用进入
            {
                isFastApp = true;
            }
        }
        if (iNavigationListener != null) {

            // htmlTitle defaults to "0"; only the exact value "1" turns the HTML title on, so "2"
            // gives 0.
            String titleType = StringUtils.isEmpty(htmlTitle) ? String.valueOf(0) : htmlTitle;
            boolean isHtmlTitle = String.valueOf(1).equals(titleType);

            boolean isMiniApp = MiniAppUtils.isMiniApp(mWebviewWeekReference.get());
            // Integer.MAX_VALUE means no orientation is set. For a mini-app web view the
            // orientation is applied only when str2Int gives something other than that default;
            // other web views always go through screenOrient.
            int orient = Integer.MAX_VALUE;
            if (!isMiniApp || StringUtils.str2Int(orientation, Integer.MAX_VALUE) != Integer.MAX_VALUE) {
                orient = BridgeUtil.screenOrient(orientation);
            }
            // An empty mode gives 0; a non-numeric one is treated as invalid and reported below.
            int m;
            try {
                m = TextUtils.isEmpty(mode) ? 0 : Integer.parseInt(mode);
            } catch (NumberFormatException e) {
                m = -1;
            }
            // Scroll monitoring is on only for the value 1; a non-numeric value is logged and
            // leaves it off.
            boolean sMonitor = false;
            if (!TextUtils.isEmpty(scrollMonitor)) {
                try {
                    sMonitor = Integer.parseInt(scrollMonitor) == 1;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            // A non-numeric closeVisible keeps 0.
            int closeV = 0;
            if (!TextUtils.isEmpty(closeVisible)) {
                try {
                    closeV = Integer.parseInt(closeVisible);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            //设置webkit类型
            boolean isX5 = BridgeManager.getInstance().getWebKitConfig().useX5Webkit;
            // The configured X5 defaults here and below are overridden by a numeric query value,
            // where 1 means on and any other number off; non-numeric values keep the default.
            if (!TextUtils.isEmpty(isUseX5Webkit)) {
                try {
                    isX5 = Integer.parseInt(isUseX5Webkit) == 1;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            //设置webX5FileBrowse类型
            boolean isActiveX5FileBrowse = BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse;
            if (!TextUtils.isEmpty(isUseX5FileBrowse)) {
                try {
                    isActiveX5FileBrowse = Integer.parseInt(isUseX5FileBrowse) == 1;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            // Checked after all parsing, so an invalid mode such as "3", or a non-numeric one
            // mapped to -1, is answered by the listener with REQUEST_MODE_FAIL instead of a router
            // status.
            if (m != 0 && m != 1 && m != 2) {
                // 入参不合法
                iNavigationListener.jsCallBack(message, NavigationStatus.Mode.REQUEST_MODE_FAIL);
                return;
            }
            iNavigationListener.jumpToWeb(url, title, orient, isHtmlTitle ? 1 : 0, m, titleMode, closeV, isFastApp, isX5, isActiveX5FileBrowse, sMonitor,  routeType, queryMap);
            // Set before the SUCCESS callback; redirectTo and reLaunch read it right after this
            // method returns.
            mPageOpened = true;
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);

        }
    }


    /**
     * Passes the query's js value, if present, to the listener as the result for the closing page,
     * then pops the host activity through PageManager.
     */
    private void closeWebViewActivity(Message message) {
        if (activityReference != null && activityReference.get() != null) {
            if (message.getQueryMap() != null) {
                String js = message.getQueryMap().get("js");
                //如果携带有返回值给关闭的
                if (!TextUtils.isEmpty(js)) {
                    if (iNavigationListener != null) {
                        iNavigationListener.setJsResult(js);
                    }
                }
            }
            PageManager.getInstance().pop(activityReference.get(), true);
        }
    }


    /**
     * Opens a different mini-program, named by appId with an optional start path, and records the
     * current app key as its launch origin so that navigateBackMiniProgram can later return here.
     */
    private void  navigateToMiniProgram(Message message){
        HashMap<String, String> queryMap = message.getQueryMap();
        //只支持跳转其他小程序，不支持跳转当前小程序
        String appId = queryMap.get("appId");
        String path = queryMap.get("path");

        if (TextUtils.isEmpty(appId)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("appId为空"));
            return;
        }
        // Opening the mini-program that is already current is refused.
        if (TextUtils.equals(appId, mAppkey)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("当前小程序已打开"));
            return;
        }
        String miniAppUrl = getMiniAppUrl(appId, path);

        launchMiniApp(activityReference.get(), miniAppUrl, mAppkey);
        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);

    }


    /**
     * Returns to the mini-program that launched the current one: the current entry is found in
     * MiniAppPageManager's stack by mAppkey, and its launch origin becomes the target, opened
     * without a path.
     */
    private void navigateBackMiniProgram(Message message) {
        //返回上一个小程序
        int indexOfCurrentStack = MiniAppPageManager.getInstance().indexOfCurrentStack(mAppkey);
        if (indexOfCurrentStack == -1) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("未获取到当前小程序信息"));
            return;
        }
        MiniAppInfo miniAppInfo = MiniAppPageManager.getInstance().getMiniAppStack().get(indexOfCurrentStack);

        String miniAppUrl = getMiniAppUrl(miniAppInfo.getLaunchFromAppKey(), null);
        // An empty launch origin makes getMiniAppUrl return an empty string, which is reported as
        // FAIL.
        if (TextUtils.isEmpty(miniAppUrl)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("返回appId为空"));
            return;
        }

        // An empty origin is passed, so the reopened mini-program has no launch origin of its own.
        launchMiniApp(activityReference.get(), miniAppUrl, "");

        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
        
    }

    /**
     * Packs the target url and launch origin into a Bundle and opens it through the
     * JsBridgeService obtained from RouteProvider.
     */
    private void launchMiniApp(Activity activity, String uri, String launchFromMiniappId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", uri);
        bundle.putString("launch_from_miniapp_id", launchFromMiniappId);
        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        jsBridgeService.openPageAsMiniApp(activity, bundle, null);
    }

    /**
     * Builds a custom-scheme url whose host is the appId followed by .miniapp; a non-empty path is
     * percent-decoded and appended as the path parameter. Example: appId "demo" with path
     * "pages%2Fhome" ends in "demo.miniapp?path=pages/home", and an empty appId gives an empty
     * string.
     */
    private String getMiniAppUrl(String appId, String path) {
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        String miniAppUrl = String.format("longfor://%s.miniapp", appId);
        if (!TextUtils.isEmpty(path)) {
            miniAppUrl = miniAppUrl + "?path=" + Uri.decode(path);
        }
        return miniAppUrl;
    }

    /**
     * Pops pages of this mini-program's activity class and refuses on the first page (count 1). A
     * delta of 2 pops two pages; 0, a negative or a non-numeric delta is answered with
     * URL_INVALID; a missing delta or query map pops one page through the default navigateBack.
     */
    private void navigateBack(Message message) {
        LogUtils.d("####pop");
        if (activityReference == null || activityReference.get() == null) {
            return;
        }
        if (message.getQueryMap() != null ) {
            int currentMiniAppPageCount = MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(activityReference.get().getClass());
            if (currentMiniAppPageCount == 1) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage("当前已经是首页,无法再返回"));
                return;
            }

            String delta = message.getQueryMap().get("delta");
            LogUtils.d("####pop|step|" + delta);
            if (!TextUtils.isEmpty(delta)) {
                try {
                    int step = Integer.parseInt(delta);
                    if(step > 0){
                        MiniAppPageManager.getInstance().navigateBack(activityReference.get().getClass(), step);
                    } else{
                        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage("delta传参非法"));
                    }
                } catch (Exception e) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage("delta传参非法"));
                }
            }else {
                MiniAppPageManager.getInstance().navigateBack(activityReference.get().getClass());
            }
        } else {
            MiniAppPageManager.getInstance().navigateBack(activityReference.get().getClass());

        }

    }


    /**
     * Removes the current mini-program from MiniAppPageManager, then reports SUCCESS, which
     * reaches the page only if its web view is still referenced.
     */
    private void exitMiniProgram(Message message) {
        MiniAppPageManager.getInstance().removeMiniApp(mAppkey, false);
        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
    }

    /**
     * Sends a status to the named JS callback and does nothing without a live web view or a
     * callback name. The status and message are read from typeStatus when it is called, and the
     * message is also logged at error level.
     */
    private void requestJsMethod(String callbackName, Map<String, Object> jsArgs, TypeStatus typeStatus){

        if (mWebviewWeekReference == null) {
            return;
        }

        IMaiaWebView mWebview = mWebviewWeekReference.get();

        if (mWebview == null || TextUtils.isEmpty(callbackName)) {
            return;
        }
        BridgeUtil.requestJsMethod(mWebview, callbackName, jsArgs, typeStatus.status(), typeStatus.message(), mMessage.isInvokeFromQuickJs());

        LogUtils.e(typeStatus.message());
    }


    /**
     * Reads the configured page stack limit and clamps it: a value of 0 or below, or above
     * MAX_TASK_SIZE, falls back to 10. For example, 6 stays 6, 15 becomes 10 and 0 becomes 10.
     */
    private int getMiniAppPageMaxCount() {
        int miniAppPageMaxCount =  BridgeManager.getInstance().getWebKitConfig().miniAppPageMaxCount;
        if (miniAppPageMaxCount <= 0 || miniAppPageMaxCount > MAX_TASK_SIZE) {
            miniAppPageMaxCount = MAX_TASK_SIZE;
        }
        return miniAppPageMaxCount;
    }
}
