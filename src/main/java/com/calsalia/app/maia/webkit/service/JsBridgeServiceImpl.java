/*
 * Exposes the web bridge as a service registered with ARouter, mostly by forwarding each call to a
 * shared singleton. BundleHandlerContainer stores handlers, JS interfaces, view factories and
 * listeners. BridgeClientProvider stores custom WebView clients. HostWhiteListProvider and
 * DownFileTypeProvider store host and download settings. Work aimed at pages that are already open
 * (JS calls, loadUrl, title buttons, login results) travels as events on the default EventBus
 * instead of through direct references, and page opening is built on ARouter Postcards. initWebkit
 * hands BridgeManager the WebKitConfig that registerUnauthListener, setILoginInfo and the X5
 * callback later write into.
 */
package com.calsalia.app.maia.webkit.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.entity.JsMessage;
import com.calsalia.app.maia.base.entity.JsMessageWhenPageFinish;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.AuthCodeInfo;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.ILoginInfo;
import com.calsalia.app.maia.webkit.IMessageCallback;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.PageScrollListener;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.TokenInfo;
import com.calsalia.app.maia.webkit.UnAuthListener;
import com.calsalia.app.maia.webkit.UserInfo;
import com.calsalia.app.maia.webkit.WebPageClosedListener;
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.DownFileTypeProvider;
import com.calsalia.app.maia.webkit.common.HostWhiteListProvider;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.update.MiniAppEnvSettings;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineEnvSettings;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.tencent.smtt.sdk.QbSdk;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * ARouter finds this provider by this exact path string, so callers that look the service up by
 * path depend on it staying unchanged.
 */
@Route(path = "/maia_jsbridge/service/jsbridge")
public class JsBridgeServiceImpl implements JsBridgeService {

    /**
     * Stores the object on BundleHandlerContainer as a global JS interface under the given name;
     * the map overload below goes through this method once per entry.
     */
    @Override
    public void addGlobalJsInterface(Object o, String name) {
        BundleHandlerContainer.getInstance().addGlobalJsInterface(o, name);
    }

    @Override
    public void addGlobalJsInterface(Map<String, Object> map) {
        // A null or empty map does nothing. Otherwise each key becomes the interface name and its
        // value the object, in the map's own iteration order, so a HashMap gives no fixed order.
        if (map == null || map.isEmpty()) {
            return;
        }
        Iterator<String> set = map.keySet().iterator();
        while (set.hasNext()) {
            String key = set.next();
            addGlobalJsInterface(map.get(key), key);
        }
    }

    /**
     * Same shape as the global variant, but goes to the container's addJsInterface; the difference
     * in scope is decided by the container.
     */
    @Override
    public void addJsInterface(Object o, String name) {
        BundleHandlerContainer.getInstance().addJsInterface(o, name);
    }

    /**
     * A null or empty map returns at once; each entry is otherwise passed to the single-object
     * overload with its key as the name.
     */
    @Override
    public void addJsInterface(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Iterator<String> set = map.keySet().iterator();
        while (set.hasNext()) {
            String key = set.next();
            addJsInterface(map.get(key),key);
        }
    }

    /**
     * Builds the bridge fragment through ARouter and adds it to container id, carrying url as the
     * "url" extra.
     */
    @Override
    public void addJsFragment(@NonNull FragmentManager fragmentManager, int id, String url, Bundle bundle) {
        Postcard postcard = ARouter.getInstance().build("/maia_jsbridge/page/jsbridgefragment");
        postcard.withString("url", url);
        // Once the caller's bundle is attached, "url" is written again. This keeps the url
        // argument even if attaching the bundle drops the earlier extra, and it makes the argument
        // win over any "url" key already in the bundle.
        if (bundle != null) {
            postcard.with(bundle).withString("url", url);
        }
        // navigation() without a context returns the routed object, so the cast holds only while
        // this route resolves to a Fragment.
        Fragment fragment = (Fragment) postcard.navigation();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(id, fragment);
        // commitAllowingStateLoss lets the add run even after the host has saved its state, at the
        // price that the change can be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hands the extra user-agent text to the container; how it is joined to the WebView's own
     * agent is left to whoever reads it there.
     */
    @Override
    public void addUserAgentString(String userAgent) {
        BundleHandlerContainer.getInstance().setAddUserAgentString(userAgent);
    }

    /**
     * Adds the hosts to the shared whitelist provider; whiteList(boolean) below switches that same
     * provider on or off.
     */
    @Override
    public void addWhiteList(Collection<String> collection) {
        HostWhiteListProvider.getInstance().add(collection);
    }

    /**
     * A plain EventBus post: only subscribers registered at this moment receive the FunType, and
     * nothing is kept for later ones. finishPage uses this with FunType.close.
     */
    @Override
    public void call(FunType type) {
        EventBus.getDefault().post(type);
    }

    /**
     * Logs, then defaults to the non-sticky path.
     */
    @Override
    public void callJs(String method, String param) {
        LogUtils.d("JsBridgeService callJs \n method: " + method+ "\n param: "+param);
        callJs(method, param, false);
    }

    @Override
    public void callJs(String method, String param, boolean sticky) {
        // A sticky post keeps the latest JsCallbakStickyMessage in EventBus, so a page that
        // subscribes later still gets it, and each new sticky post replaces the previous one. A
        // non-sticky JsCallbakNormalMessage reaches current subscribers only.
        if (sticky) {
            LogUtils.d("EventBus postSticky \n method: " + method+ "\n param: "+param);
            EventBus.getDefault().postSticky(new JsCallbakStickyMessage(method, param));
        } else {
            LogUtils.d("EventBus post \n method: " + method+ "\n param: "+param);
            EventBus.getDefault().post(new JsCallbakNormalMessage(method, param));
        }

    }



    /**
     * Calls a JS method with no parameter and defaults to non-sticky.
     */
    @Override
    public void callJs(String method) {
        callJs(method, false);
    }

    @Override
    public void callJs(String method, boolean sticky) {
        // A parameterless call travels as JsMessage, not as either callback message type, so
        // subscribers must listen for JsMessage separately. The same sticky rule applies: a new
        // sticky JsMessage replaces the one kept before.
        if (sticky) {
            EventBus.getDefault().postSticky(new JsMessage(method));
        } else {
            EventBus.getDefault().post(new JsMessage(method));
        }
    }

    /**
     * Auth code, token and user info are plain EventBus posts whose event type is the object's own
     * class, so each reaches only the subscribers for that class that are registered right now.
     */
    @Override
    public void callbackAuthCodeInfo(AuthCodeInfo authCodeInfo) {
        EventBus.getDefault().post(authCodeInfo);
    }

    @Override
    public void callbackLoginInfo(TokenInfo tokenInfo) {
        EventBus.getDefault().post(tokenInfo);
    }

    @Override
    public void callbackUserInfo(UserInfo userInfo) {
        EventBus.getDefault().post(userInfo);
    }

    /**
     * Starts X5 engine setup; see doEnableX5 for the settings and the background thread.
     */
    @Override
    public void enableX5(Application app) {
        doEnableX5(app);
    }

    /**
     * Closing is requested as an event rather than by finishing an Activity directly, so whichever
     * open page subscribes to FunType decides how to close.
     */
    @Override
    public void finishPage() {
        call(FunType.close);

    }

    /**
     * Posted sticky so the result survives until a subscriber registers, even after the page
     * itself is gone. It stays held in EventBus until something removes it.
     */
    @Override
    public void finishPageWithJsResult(String result) {
        EventBus.getDefault().postSticky(new JsMessageWhenPageFinish(result));
    }

    /**
     * Only logs; the web stack is set up in initWebkit.
     */
    @Override
    public void init(Context context) {
        LogUtils.d("init");
    }

    /**
     * webKitConfig must be non-null because its fields are read directly. BridgeManager receives
     * it first, then the offline and mini-app modules get their environments from fastAppEnv and
     * miniAppEnv, and the page stack is sized by floatWindowCount.
     */
    @Override
    public void initWebkit(WebKitConfig webKitConfig,Application application) {
        BridgeManager.getInstance().init(webKitConfig);
        MiniAppPageManager.getInstance().init(application);
        BridgeOffLineEnvSettings.getInstance().setModuleEnv(webKitConfig.fastAppEnv);
        MiniAppEnvSettings.getInstance().setModuleEnv(webKitConfig.miniAppEnv);
        FloatWindowManager.getInstance().init();
        JsBridgeStackManager.get().iniPageStack(application,webKitConfig.floatWindowCount);

    }

    /**
     * Returns true only when the url parses into a BridgeLocalOfflineModel whose UrlType is
     * MINI_APP. An empty url, a url that does not parse, a missing type or any other type all give
     * false.
     */
    @Override
    public boolean isMiniApp(String url) {
        if (TextUtils.isEmpty(url)){
            return false;
        }
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model == null){
            return false;
        }
        UrlType urlType = model.getUrlType();
        if (urlType == null){
            return false;
        }
        if (urlType == UrlType.MINI_APP){
            return true;
        }
        return false;
    }

    /**
     * A non-sticky post, so a LoadInfo sent while no page is subscribed is dropped.
     */
    @Override
    public void loadUrl(LoadInfo loadInfo) {
        EventBus.getDefault().post(loadInfo);
    }

    /**
     * Logout clears only the mini-app pages held by MiniAppPageManager. Handlers, listeners,
     * clients and whitelists set through this service stay in place.
     */
    @Override
    public void logout() {
        MiniAppPageManager.getInstance().removeAllMiniApp();
    }

    /**
     * Wraps url in a new bundle under "url", logs the url and route, and navigates to routePath
     * with no callback.
     */
    @Override
    public void open(Activity activity, String url, String routePath){
        LogUtils.i(url+"|"+routePath);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Postcard postcard = ARouter.getInstance().build(routePath);
        postcard.with(bundle);
        postcard.navigation(activity, null);
    }

    /**
     * Same as the Activity overload but without the log line.
     */
    @Override
    public void open(Context context, String url, String routePath) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Postcard postcard = ARouter.getInstance().build(routePath);
        postcard.with(bundle);
        postcard.navigation(context, null);
    }

    /**
     * A null bundle is skipped, so the postcard keeps its own extras instead of being handed null.
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routePath){
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.navigation(activity, null);
    }

    @Override
    public void open(Context context, Bundle bundle, String routePath){
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.navigation(context, null);
    }


    /**
     * Flags go to withFlags as given, for example Intent launch flags, after any bundle is
     * attached.
     */
    @Override
    public void open(Activity activity, Bundle bundle, int flags, String routePath) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.withFlags(flags);
        postcard.navigation(activity, null);
    }

    /**
     * Context twin of the flags overload above: same bundle check and flags, navigating from the
     * context with no callback.
     */
    @Override
    public void open(Context context, Bundle bundle, int flags, String routePath) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.withFlags(flags);
        postcard.navigation(context, null);
    }

    /**
     * Navigating with requestCode starts the target for a result, which comes back to activity.
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routePath, int requestCode) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.navigation(activity, requestCode);
    }


    /**
     * Like the flags overload, but callback receives ARouter's navigation outcomes for this route.
     */
    @Override
    public void open(Context context, Bundle bundle, int flags, String routePath,NavCallback callback) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.withFlags(flags);
        postcard.navigation(context, callback);
    }

    /**
     * Navigates through the ARouter instance so that a request code and a callback are applied in
     * one call.
     */
    @Override
    public void open(Activity activity, Bundle bundle, String routePath,int requestCode,NavCallback callback) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        if (bundle != null) {
            postcard.with(bundle);
        }
        ARouter.getInstance().navigation(activity,postcard,requestCode,callback);
    }


    /**
     * enterAnim and exitAnim are animation resource ids handed to withTransition for the opening
     * activity.
     */
    @Override
    public void open(Activity activity, Bundle bundle, int flags, String routePath,int enterAnim,int exitAnim,NavCallback callback) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        postcard.withTransition(enterAnim, exitAnim);
        if (bundle != null) {
            postcard.with(bundle);
        }
        postcard.withFlags(flags);
        postcard.navigation(activity, callback);
    }

    /**
     * Each openPage overload targets the fixed bridge page route. They differ only in whether the
     * url or a bundle is passed and whether a request code is used.
     */
    @Override
    public void openPage(Context context, Bundle bundle) {
        open(context,bundle,"/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity activity, Bundle bundle) {
        open(activity,bundle,"/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Context context, String url) {
        open(context,url,"/maia_jsbridge/page/jsbridge");

    }

    @Override
    public void openPage(Activity activity, String url) {
        open(activity,url,"/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity activity, Bundle bundle, int requestCode) {
        open(activity,bundle,"/maia_jsbridge/page/jsbridge",requestCode);
    }

    /**
     * Mini-app opening is delegated to MiniAppPageManager; the overloads without a callback pass
     * null in its place.
     */
    @Override
    public void openPageAsMiniApp(Context context, @NonNull Bundle bundle, IMiniAppCallback callback) {
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(context,bundle,callback);
    }

    @Override
    public void openPageAsMiniApp(Activity activity, @NonNull Bundle bundle, IMiniAppCallback callback) {
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(activity,bundle,callback);
    }

    @Override
    public void openPageAsMiniApp(Activity activity,@NonNull Bundle bundle){
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(activity,bundle,null);
    }

    @Override
    public void openPageAsMiniApp(Context context,@NonNull Bundle bundle){
        MiniAppPageManager.getInstance().openPageAsMiniAppEntry(context,bundle,null);
    }

    /**
     * Test entries pass the url straight through and fill any missing bundle or callbacks with
     * null.
     */
    @Override
    public void openPageAsMiniAppTest(Activity activity,@NonNull String url, IMiniAppLoadMessageCallback callback){
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity,url,null,null,callback);
    }

    @Override
    public void openPageAsMiniAppTest(Activity activity,@NonNull String url)
    {
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity,url,null,null,null);
    }

    @Override
    public void openPageAsMiniAppTest(Activity activity,@NonNull String url,Bundle bundle,IMiniAppCallback callback,IMiniAppLoadMessageCallback messageCallback)
    {
        MiniAppPageManager.getInstance().openPageAsMiniAppTestEntry(activity,url,bundle,callback,messageCallback);
    }

    /**
     * Float-window pages open as a new stack in JsBridgeStackManager; the overloads without a
     * bundle pass null.
     */
    @Override
    public void openPageFloatWindow(Context context, Bundle bundle,WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(context,bundle,webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Context context, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(context,null,webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Activity activity, Bundle bundle, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(activity,bundle,webFloatBean);
    }

    @Override
    public void openPageFloatWindow(Activity activity, WebFloatBean webFloatBean) {
        JsBridgeStackManager.get().openPageNewStack(activity,null,webFloatBean);
    }

    /**
     * Sends flags and bundle to the fixed bridge page route.
     */
    @Override
    public void openPageWithFlag(Context context, Bundle bundle, int flags) {
        open(context,bundle,flags,"/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPageWithFlag(Activity activity, Bundle bundle, int flags) {
        open(activity,bundle,flags,"/maia_jsbridge/page/jsbridge");
    }

    /**
     * Each register*View call stores its factory through its own setter on the container. The
     * three config factories are set here; the loading, net-error and service-error factories are
     * set further down.
     */
    @Override
    public void registerConfigLoadingView(ICreateConfigViewCallback createConfigViewCallback) {
        BundleHandlerContainer.getInstance().setCreateConfigLoadingViewCallback(createConfigViewCallback);
    }

    @Override
    public void registerConfigNetErrorView(ICreateConfigViewCallback createConfigViewCallback) {
        BundleHandlerContainer.getInstance().setCreateConfigNetErrorViewCallback(createConfigViewCallback);
    }

    @Override
    public void registerConfigServiceErrorView(ICreateConfigViewCallback createConfigViewCallback) {
        BundleHandlerContainer.getInstance().setCreateConfigServiceViewCallback(createConfigViewCallback);
    }

    /**
     * Goes to the container's registerCurrentPageHandler, which is separate from the
     * registerHandler path below.
     */
    @Override
    public void registerCurrentPageHandler(String name, IBridgehandler handler) {
        BundleHandlerContainer.getInstance().registerCurrentPageHandler(name, handler);
    }

    @Override
    public void registerCurrentPageHandler(Map<String, ? extends IBridgehandler> map) {
        // A null or empty map does nothing; otherwise each key is registered with its handler.
        if (map == null || map.isEmpty()) {
            return;
        }
        Iterator<String> set = map.keySet().iterator();
        while (set.hasNext()) {
            String key = set.next();
            registerCurrentPageHandler(key, map.get(key));
        }
    }



    /**
     * Stores a handler by name; unregisterHandler at the end of the class removes it by the same
     * name.
     */
    @Override
    public void registerHandler(String name, IBridgehandler handler) {
        BundleHandlerContainer.getInstance().registerHandler(name, handler);
    }

    @Override
    public void registerHandler(Map<String, ? extends IBridgehandler> map) {
        // A null or empty map returns at once; each entry is otherwise registered through the
        // single-handler overload.
        if (map == null || map.isEmpty()) {
            return;
        }
        Iterator<String> set = map.keySet().iterator();
        while (set.hasNext()) {
            String key = set.next();
            registerHandler(key, map.get(key));
        }
    }

    /**
     * Hands the interceptor to the container's addRequestInterceptor.
     */
    @Override
    public void registerInterceptor(RequestInterceptor interceptor) {
        BundleHandlerContainer.getInstance().addRequestInterceptor(interceptor);
    }

    @Override
    public void registerLoadingView(ICreateViewCallback createViewCallback) {
        BundleHandlerContainer.getInstance().setCreateLoadingViewCallback(createViewCallback);
    }

    @Override
    public void registerNetErrorView(ICreateViewCallback createViewCallback) {
        BundleHandlerContainer.getInstance().setCreateNetErrorViewCallback(createViewCallback);
    }

    /**
     * Buttons are stored under callbackName. unRegisterPlatformButtons(String) removes that group,
     * and the no-argument form removes every group.
     */
    @Override
    public void registerPlatformButtons(String callbackName, List<WebBottomButtonBean> webBottomButtonBeans) {
        BundleHandlerContainer.getInstance().addPlatformButtons(callbackName,webBottomButtonBeans);
    }


    @Override
    public void unRegisterPlatformButtons()
    {
        BundleHandlerContainer.getInstance().removeAllPlatformButtons();
    }

    @Override
    public void unRegisterPlatformButtons(String callbackName)
    {
        BundleHandlerContainer.getInstance().removePlatformButtons(callbackName);
    }

    @Override
    public void registerServiceErrorView(ICreateViewCallback createViewCallback) {
        BundleHandlerContainer.getInstance().setCreateServiceErrorViewCallback(createViewCallback);
    }

    /**
     * A null listener is ignored and the config flag is left unchanged. A non-null one is stored
     * and switches interceptUnauth on in the shared WebKitConfig; nothing in this class switches
     * it off again.
     */
    @Override
    public void registerUnauthListener(UnAuthListener listener) {
        if (listener != null) {
            BundleHandlerContainer.getInstance().setUnAuthListener(listener);
            BridgeManager.getInstance().getWebKitConfig().interceptUnauth = true;
        }
    }

    /**
     * Stores settings in the container, whereas setWebSettings below only posts them to pages
     * subscribed at that moment.
     */
    @Override
    public void registerWebSettings(WebSettings webSettings) {
        BundleHandlerContainer.getInstance().setWebSettings(webSettings);
    }

    /**
     * Unlike addJsFragment, replace removes the fragments already in container id first. The url
     * here comes only from the bundle's own extras.
     */
    @Override
    public void replaceJsFragment(@NonNull FragmentManager fragmentManager, int id, Bundle bundle) {
        Postcard postcard = ARouter.getInstance().build("/maia_jsbridge/page/jsbridgefragment");
        if (bundle != null) {
            postcard.with(bundle);
        }
        Fragment fragment = (Fragment) postcard.navigation();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Puts url under "url" in a fresh bundle and reuses the bundle overload.
     */
    @Override
    public void replaceJsFragment(@NonNull FragmentManager fragmentManager, int id, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        replaceJsFragment(fragmentManager, id, bundle);
    }

    /**
     * Stores the system WebChromeClient on BridgeClientProvider; the X5 client is kept in a
     * separate slot.
     */
    @Override
    public void setBridgeWebChromeClient(WebChromeClient webChromeClient) {
        BridgeClientProvider.getInstance().setWebChromeClient(webChromeClient);
    }

    /**
     * Resets both the system and the X5 chrome client to null, clearing a custom client of either
     * kind in one call.
     */
    @Override
    public void setBridgeWebChromeClientDefault() {
        BridgeClientProvider.getInstance().setWebChromeClient(null);
        BridgeClientProvider.getInstance().setX5WebChromeClient(null);
    }

    @Override
    public void setBridgeWebViewClient(WebViewClient webViewClient) {
        BridgeClientProvider.getInstance().setWebViewClient(webViewClient);
    }

    /**
     * Same reset for the view clients: both the system and the X5 slot become null.
     */
    @Override
    public void setBridgeWebViewClientDefault() {
        BridgeClientProvider.getInstance().setWebViewClient(null);
        BridgeClientProvider.getInstance().setX5WebViewClient(null);
    }

    /**
     * X5 clients are set apart from the system ones, and the *Default methods above null both
     * kinds together.
     */
    @Override
    public void setBridgeX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient x5WebChromeClient) {
        BridgeClientProvider.getInstance().setX5WebChromeClient(x5WebChromeClient);
    }

    @Override
    public void setBridgeX5WebViewClient(com.tencent.smtt.sdk.WebViewClient x5WebViewClient) {
        BridgeClientProvider.getInstance().setX5WebViewClient(x5WebViewClient);
    }

    @Override
    public void setCurrentPageClosedListener(WebPageClosedListener webPageClosedListener) {
        BundleHandlerContainer.getInstance().setPageClosedListener(webPageClosedListener);
    }

    /**
     * The current-page progress listener and the one set by setPageProgressListener go through two
     * separate container setters.
     */
    @Override
    public void setCurrentPageProgressListener(IPageProgress iPageProgress) {
        BundleHandlerContainer.getInstance().setCurrentPageProgressListener(iPageProgress);
    }

    @Override
    public void setDownFileType(DownFileType downFileType) {
        DownFileTypeProvider.getInstance().setType(downFileType);
    }

    @Override
    public void setDownloadDecider(DownloadDecider downloadDecider) {
        BundleHandlerContainer.getInstance().setDownloadDecider(downloadDecider);
    }

    @Override
    public void setFloatWindowCallback(IMaiaFloatWindowCallback callback) {
        BundleHandlerContainer.getInstance().setFloatWindowCallback(callback);
    }

    /**
     * Login info is kept on BridgeManager's WebKitConfig rather than in the container.
     */
    @Override
    public void setILoginInfo(ILoginInfo iLoginInfo) {
        BridgeManager.getInstance().getWebKitConfig().setLoginInfo(iLoginInfo);
    }

    @Override
    public void setJsBridgeMessageCallback(IMessageCallback iMessageCallback) {
        BundleHandlerContainer.getInstance().setMessageCallback(iMessageCallback);
    }

    @Override
    public void setPageProgressListener(IPageProgress iPageProgress) {
        BundleHandlerContainer.getInstance().setPageProgressListener(iPageProgress);
    }

    @Override
    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        BundleHandlerContainer.getInstance().setPageScrollListener(pageScrollListener);
    }

    @Override
    public void setPageTitleClickListener(PageTitleClickListener pageTitleClickListener) {
        BundleHandlerContainer.getInstance().setPageTitleClickListener(pageTitleClickListener);
    }

    /**
     * The varargs array itself is the posted event, so subscribers must take a WebTitleButton[]
     * parameter.
     */
    @Override
    public void setTitleButton(WebTitleButton... titleButtons) {
        EventBus.getDefault().post(titleButtons);
    }

    @Override
    public void setTitleStyle(WebTitleStyle webTitleStyle) {
        EventBus.getDefault().post(webTitleStyle);
    }

    @Override
    public void setWebSettings(WebSettings webSettings) {
        EventBus.getDefault().post(webSettings);
    }

    /**
     * true enables host checking on the whitelist provider; false disables it.
     */
    @Override
    public void whiteList(boolean check) {
        if (check) {
            HostWhiteListProvider.getInstance().enable();
        } else {
            HostWhiteListProvider.getInstance().disable();
        }
    }

    @Override
    public void showFloatWindowBall() {

        // Nothing is shown while the current stack map is empty.
        Map<String,?> windowBallMap = JsBridgeStackManager.get().getCurrentStackMap();
        if (windowBallMap.isEmpty() || windowBallMap.size() <= 0)
            return;
        // show() runs only from hasPermission; this callback overrides nothing else, so no other
        // outcome of the permission check is handled here.
        FloatWindowManager.getInstance().checkPermissionByUser(new FloatWindowManager.CheckPermissionCallback() {
            @Override
            public void hasPermission() {
                FloatWindowManager.getInstance().show();
            }
        });
    }

    @Override
    public void hideFloatWindowBall() {
        FloatWindowManager.getInstance().hide();
    }

    /**
     * Destroys the float window first, then clears every page collection held by the stack
     * manager.
     */
    @Override
    public void clearFloatWindowBall() {
        FloatWindowManager.getInstance().destory();
        JsBridgeStackManager.get().clearAllPageCollection();
    }

    @Override
    public void unregisterHandler(String callbackName) {
        BundleHandlerContainer.getInstance().unregisterHandler(callbackName);
    }

    /**
     * Builds the engine settings map. The speedy class loader is always on; the dex loader service
     * is off from API 23 up and on below it, so on API 22 the value is true. initTbsSettings
     * receives the map before initX5Environment starts.
     */
    private void doEnableX5(final Application mApplication)
    {
        LogUtils.d("enableX5");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        if (Build.VERSION.SDK_INT >= 23) {
            map.put("use_dexloader_service", false);
        } else {
            map.put("use_dexloader_service", true);
        }
        QbSdk.initTbsSettings(map);

        //x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            // Runs after the view init finishes and stores whether the X5 core loaded in the
            // shared config. Any read before this runs sees the earlier value.
            @Override
            public void onViewInitFinished(boolean enableX5Success) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtils.d("enableX5|onViewInitFinished|"+enableX5Success);
                BridgeManager.getInstance().getWebKitConfig().enableX5Success = enableX5Success;
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.d("enableX5|onCoreInitFinished|");
            }
        };
        // initX5Environment runs on a new plain thread, so enableX5 returns at once and both
        // callbacks arrive later.
        new Thread()
        {
            @Override
            public void run()
            {
                QbSdk.initX5Environment(mApplication, cb);
            }
        }.start();

    }

}
