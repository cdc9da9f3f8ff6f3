/*
 * Dispatches navigation bridge messages by path: opening external apps, opening or redirecting to
 * web pages, switching tabs, going back, reloading, closing, popping the page stack, toggling the
 * status bar, rotating the screen and locking the back key. Most paths read the message's query
 * map and forward the values to INavigationListener. Page-stack changes go through the PageManager
 * singleton. The activity is held only through a weak reference, so once it is collected most
 * paths do nothing. openWebViewActivity reads the title mode that NavBarHandler stores in
 * BundleHandlerContainer, so an earlier title call affects the next page opened. Only an unknown
 * path returns false.
 */
package com.calsalia.app.maia.webkit.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NavigationHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "navigation";

    public static final String JUMP_OUT = "/jumpOut";

    public static final String WEB = "/web";

    public static final String ROTATE = "/rotate";

    public static final String BACK = "/back";

    public static final String RELOAD = "/reload";

    public static final String CLOSE = "/close";

    public static final String POP = "/pop";

    public static final String REDIRECT_TO = "/redirectTo";

    public static final String STATUS_BAR = "/statusBar";

    public static final String SWITCH_TAB = "/switchTab";

    public static final String LOCK = "/lock";

    /**
     * Every path that uses the activity first checks that get() is non-null.
     */
    public WeakReference<Activity> activityReference;

    /**
     * The constructor does not assign this field. BACK and RELOAD use it only if it has been set
     * elsewhere and the view is still alive.
     */
    public WeakReference<WebView> webViewReference;

    public INavigationListener iNavigationListener;

    /**
     * Stores the optional "js" parameter on the listener, then pops this activity through
     * PageManager. If the activity has been collected, neither step happens.
     */
    private void closeWebViewActivity(Message message) {
        if (activityReference != null && activityReference.get() != null) {
            if (message.getQueryMap() != null) {
                String js = message.getQueryMap().get("js");
                if (!TextUtils.isEmpty(js) && iNavigationListener != null) {
                    iNavigationListener.setJsResult(js);
                }
            }

            PageManager.getInstance().pop(activityReference.get(), true);
        }
    }

    /**
     * 打开新webview
     *
     * @param message WebView消息
     */
    private void openWebViewActivity(Message message, int jumpType) {
        // A collected activity or a missing query map drops the request without any JavaScript
        // callback.
        if (activityReference == null || activityReference.get() == null || message.getQueryMap() == null) {
            return;
        }
        //----------获取webview跳转参数中的url---------------
        String url = message.getQueryMap().get("url");
        //标题
        String title = message.getQueryMap().get("title");
        //title是否是网页标题，1是 0否 默认是
        String htmlTitle = message.getQueryMap().get("htmlTitle");
        //屏幕方向
        String orientation = message.getQueryMap().get("orientation");
        //WebView访问模式，仅支持0、1、2
        String mode = message.getQueryMap().get("mode");
        //scrollMonitor是否开启滚动监听
        String scrollMonitor = message.getQueryMap().get("scrollMonitor");
        //关闭按钮是否可见
        String closeVisible = message.getQueryMap().get("closeVisible");
        //是否使用X5内核
        String isUseX5Webkit = message.getQueryMap().get("isUseX5Webkit");
        //是否使用X5内核文件浏览
        String isUseX5FileBrowse = message.getQueryMap().get("isUseX5FileBrowse");
        //标题内容展示
        int titleMode = BundleHandlerContainer.getInstance().getTitleMode();

        LogUtils.w(JSON.toJSONString(message.getQueryMap()));

        // An empty url also ends silently, with no status sent back.
        if (!TextUtils.isEmpty(url)) {
            //----------URL判定-------------
            boolean isFastAppEntry = false;
            // A url whose type is not OTHER must parse into a valid BridgeLocalOfflineModel;
            // otherwise a toast is shown and nothing opens.
            if (UrlType.typeOfUrl(url) != UrlType.OTHER) {
                BridgeLocalOfflineModel localDataModel = BridgeLocalOfflineModel.parse(url);
                if (null == localDataModel || !localDataModel.isValidData()) {
                    MainThreadPostUtils.toast("页面加载失败");
                    return;
                }
                //-------------获取轻应用标示---------------
                if (TextUtils.equals(Uri.parse(url).getQueryParameter("is_fastapp_entry"),
                        String.valueOf(1))) {
                    // The fast-app flag is checked only for non-OTHER urls and is set only when
                    // is_fastapp_entry equals "1".
                    isFastAppEntry = true;
                }

            }

            // All option parsing happens inside this block, so without a listener the request is
            // dropped.
            if (iNavigationListener != null) {
                // A missing htmlTitle defaults to "1". Any value other than "1" becomes 0 in the
                // jumpToWeb call.
                if (StringUtils.isEmpty(htmlTitle)) {
                    htmlTitle = String.valueOf(1);
                }

                boolean isHtmlTitle = String.valueOf(1).equals(htmlTitle);

                int orient = BridgeUtil.screenOrient(orientation);

                int modeInit;
                try {
                    // A missing mode becomes 0. A non-numeric mode becomes -1, which the range
                    // check below rejects. For example, "abc" gives -1 and "3" gives 3; both
                    // report REQUEST_MODE_FAIL.
                    modeInit = TextUtils.isEmpty(mode) ? 0 : Integer.parseInt(mode);
                } catch (Exception e) {
                    LogUtils.e(e);
                    modeInit = -1;
                }

                boolean isScrollMonitor = false;
                if (!TextUtils.isEmpty(scrollMonitor)) {
                    try {
                        // Scroll monitoring is on only for the number 1. A parse error leaves it
                        // off.
                        isScrollMonitor = Integer.parseInt(scrollMonitor) == 1;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                int closeVisibleInt = 0;
                if (!TextUtils.isEmpty(closeVisible)) {
                    try {
                        // The raw integer is forwarded as given, defaulting to 0 when it is
                        // missing or not a number.
                        closeVisibleInt = Integer.parseInt(closeVisible);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both X5 flags start from the global web kit config. An explicit parameter
                // overrides the default: "1" gives true, any other number gives false, and a
                // non-numeric value keeps the default.
                boolean isUseX5 = BridgeManager.getInstance().getWebKitConfig().useX5Webkit;

                if (TextUtils.isEmpty(isUseX5Webkit) == false) {

                    try {

                        isUseX5 = Integer.parseInt(isUseX5Webkit) == 1;

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                boolean isUseX5FileBrowser = BridgeManager.getInstance().getWebKitConfig()
                        .isUseX5FileBrowse;

                if (TextUtils.isEmpty(isUseX5FileBrowse) == false) {

                    try {

                        isUseX5FileBrowser = Integer.parseInt(isUseX5FileBrowse) == 1;

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                // The mode is validated only after every other option has been parsed. Only 0, 1
                // and 2 are accepted.
                if (modeInit != 0 && modeInit != 1 && modeInit != 2) {
                    iNavigationListener.jsCallBack(message, NavigationStatus.Mode.REQUEST_MODE_FAIL);
                    return;
                }
                // jumpType tells the listener which path called: 0 for /web and 2 for /redirectTo.
                // An empty map is passed as the last argument.
                iNavigationListener.jumpToWeb(url, title, orient, isHtmlTitle ? 1 : 0, modeInit, titleMode, closeVisibleInt, isFastAppEntry, isUseX5, isUseX5FileBrowser, isScrollMonitor, jumpType, new HashMap<>());
            }
        }
    }

    /**
     * Acts only when the live activity is a BaseMiniAppActivity and a non-empty "url" is given.
     * instanceof is also false for a collected (null) activity.
     */
    private void switchTab(Message message) {
        if (activityReference == null) {
            return;
        }

        Activity ctx = activityReference.get();
        if (!(ctx instanceof BaseMiniAppActivity)) {
            return;
        }

        String url = null;
        if (message.getQueryMap() != null) {
            url = message.getQueryMap().get("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
        } else {
            return;
        }

        MiniAppUtils.showSwitchTab((BaseMiniAppActivity) ctx, url);
    }

    /**
     * 功能介绍：WebView导航
     */
    public NavigationHandler(Activity ctx, INavigationListener iNavigationListener) {
        // Only the activity is wrapped in a weak reference; the listener is held strongly.
        this.activityReference = new WeakReference<>(ctx);
        this.iNavigationListener = iNavigationListener;
    }

    @Override
    public boolean handler(Message message) {

        switch (message.getPath()) {

            case JUMP_OUT:
                //跳转到第三方应用中
                if (activityReference == null || activityReference.get() == null || message.getQueryMap() == null) {
                    return true;
                }
                // The url is opened as an ACTION_VIEW intent, so any scheme that some installed
                // app handles can be used.
                String url = message.getQueryMap().get("url");
                if (TextUtils.isEmpty(url)) {
                    if (iNavigationListener != null) {
                        iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.PARAM_URL_ERROR);
                    }
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity with flags 0 checks through the application package manager
                // whether any app can open the intent. A null result reports START_ACTIVITY_FAIL
                // and nothing is launched.
                if (GlobalConfig.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
                    if (iNavigationListener != null) {
                        iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.START_ACTIVITY_FAIL);
                    }
                    return true;
                } else {
                    if (iNavigationListener != null) {
                        // SUCCESS is reported to JavaScript before startActivity runs.
                        iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.SUCCESS);
                    }
                    activityReference.get().startActivity(intent);
                }

                break;

            // Opens the new page on top of the current one with jumpType 0.
            case WEB:
                //跳转到Webview
                openWebViewActivity(message, 0);
                break;

            case SWITCH_TAB:

                switchTab(message);
                break;
            // The web view's goBack and the listener's goBack can both run. The listener call also
            // needs a live activity.
            case BACK:
                //回退，对应navivation.back
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().goBack();
                }
                if (activityReference != null && activityReference.get() != null && iNavigationListener != null) {
                    iNavigationListener.goBack();
                }
                break;

            // The listener's reLoad runs even when the activity has been collected.
            case RELOAD:
                //刷新请求
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().reload();
                }
                if (iNavigationListener != null) {
                    iNavigationListener.reLoad();
                }
                break;

            case REDIRECT_TO:
                // The current page is closed first and the new one opened afterwards, with
                // jumpType 2 instead of the 0 that /web uses.
                closeWebViewActivity(message);
                //跳转到Webview
                openWebViewActivity(message, 2);
                break;

            // Stores the optional "js" result like closeWebViewActivity does, but closes through
            // the listener's close() instead of popping PageManager.
            case CLOSE:
                if (activityReference != null && activityReference.get() != null) {

                    if (message.getQueryMap() != null) {
                        String js = message.getQueryMap().get("js");
                        if (!TextUtils.isEmpty(js) && iNavigationListener != null) {
                            iNavigationListener.setJsResult(js);
                        }
                    }
                    if (iNavigationListener != null) {
                        iNavigationListener.close();
                    }
                }
                break;

            // Missing, empty, zero or negative step values fall back to pop(true). A positive step
            // is capped at stack size minus one. A non-numeric step is logged and nothing is
            // popped.
            case POP:
                LogUtils.d("####pop");
                if (activityReference == null || activityReference.get() == null) {
                    return true;
                }
                if (message.getQueryMap() != null) {
                    String stepS = message.getQueryMap().get("step");
                    LogUtils.d("####pop|step|" + stepS);
                    if (!TextUtils.isEmpty(stepS)) {
                        try {
                            int step = Integer.parseInt(stepS);
                            if (step > 0) {
                                int pageCount = PageManager.getInstance().currentStackSize();
                                // For example, with 3 pages on the stack a step of 5 becomes 2.
                                if (step >= pageCount) {
                                    step = pageCount - 1;
                                }
                                PageManager.getInstance().pop(step, true);
                            } else {
                                PageManager.getInstance().pop(true);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    } else {
                        PageManager.getInstance().pop(true);
                    }
                } else {
                    PageManager.getInstance().pop(true);
                }

                break;

            case STATUS_BAR:
                //控制状态栏显示以及隐藏
                if (activityReference != null && activityReference.get() != null) {

                    if (message.getQueryMap() != null) {
                        // "0" hides and "1" shows the status bar, each reporting SUCCESS. Any
                        // other value, including a missing one, reports PARAM_VISIBILITY_ERROR. A
                        // null query map or a collected activity sends no reply at all.
                        String visibility = message.getQueryMap().get("visibility");
                        //隐藏状态栏
                        if (TextUtils.equals(visibility, String.valueOf(0))) {
                            if (iNavigationListener != null) {
                                iNavigationListener.hideStatusBar();
                                iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.SUCCESS);
                            }
                        } else if (TextUtils.equals(visibility, String.valueOf(1))) {
                            //显示状态栏
                            if (iNavigationListener != null) {
                                iNavigationListener.showStatusBar();
                                iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.SUCCESS);
                            }
                        } else {
                            if (iNavigationListener != null) {
                                iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.PARAM_VISIBILITY_ERROR);
                            }
                        }
                    }
                }
                break;

            case ROTATE:
                //屏幕方向
                if (activityReference != null && activityReference.get() != null) {
                    if (message.getQueryMap() != null) {
                        String orientation = message.getQueryMap().get("orientation");
                        //设置横竖屏
                        if (!TextUtils.isEmpty(orientation)) {
                            // The orientation string is converted by BridgeUtil.screenOrient and
                            // applied to the activity. The converted value is then written back
                            // into the query map as "orient", so the callback built from the
                            // message can read it.
                            int orient = BridgeUtil.screenOrient(orientation);
                            BridgeUtil.setRequestedOrientation(activityReference.get(), orient);
                            //兼容之前的屏幕方向
                            message.getQueryMap().put("orient", String.valueOf(orient));

                            // An empty orientation skips both the rotation and this reply.
                            iNavigationListener.jsCallBack(message, NavigationStatus.Rotate.SUCCESS);
                        }
                    }
                }
                break;

            case LOCK:
                //物理返回键配置
                if (activityReference != null && activityReference.get() != null) {
                    if (message.getQueryMap() != null) {
                        // lockBack receives true only for the value "1"; any other non-empty value
                        // gives false. An empty value does nothing and sends no reply.
                        String handback = message.getQueryMap().get("back");
                        //允许返回
                        if (TextUtils.isEmpty(handback) == false) {
                            if (iNavigationListener != null) {
                                iNavigationListener.lockBack(TextUtils.equals(handback, String.valueOf(1)));
                                iNavigationListener.jsCallBack(message, NavigationStatus.BackLock.SUCCESS);
                            }
                        }
                    }
                }
                break;

            default:
                // Returning false leaves the path for other handlers.
                return false;
        }

        return true;
    }

}
