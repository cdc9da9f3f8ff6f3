/*
 * Holds, in one shared object, the bridge handlers, JavaScript interface objects, view-creation
 * callbacks, listeners and action bar styling values that the web container reads. The static
 * instance is created eagerly and returned by getInstance; because the constructor is public,
 * separately constructed containers do not share its state. Several pieces come in pairs that are
 * cleared separately: handlers and currentPageHandlers, jsInterfaces and globalJsInterfaces, and
 * the two progress listeners. All fields are public, so they can also be written directly without
 * the setters. Nothing here synchronizes access to the ArrayMaps.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.IMessageCallback;
import com.calsalia.app.maia.webkit.PageScrollListener;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

import java.util.List;
import java.util.Map;

/**
 * 存桥接处理器的容器
 */
public class BundleHandlerContainer {

    public String addUserAgentString; //页面UA添加　
    /**
     * Keyed by method name; registerHandler replaces an existing entry with the same name.
     */
    public Map<String, IBridgehandler> handlers;
    /**
     * Unlike handlers, the first registration for a name wins and later ones are ignored until
     * clearCurrentPageHandlers empties the map.
     */
    public Map<String, IBridgehandler> currentPageHandlers;
    /**
     * Keyed by the name given to addJsInterface; adding the same name again replaces the earlier
     * object.
     */
    public Map<String, Object> jsInterfaces;
    public Map<String, Object> globalJsInterfaces;
    public ICreateViewCallback createLoadingViewCallback;
    public ICreateViewCallback createNetErrorViewCallback;
    public ICreateViewCallback createServiceErrorViewCallback;
    public WebSettings webSettings;//webview配置参数
    public DownloadDecider downloadDecider;//下载器
    /**
     * Maps a type string to the list exactly as passed to addPlatformButtons; the list is stored,
     * not copied.
     */
    public Map<String, List<WebBottomButtonBean>> platformButton;
    //页面滑动监听
    public PageScrollListener pageScrollListener;
    //标题点击监听
    public PageTitleClickListener pageTitleClickListener;
    //WebActionBar 状态栏颜色
    public int statusBarColor;
    //WebActionBar 标题栏颜色
    public int titleBarColor;
    //WebActionBar 标题栏文字颜色
    public int titleTextColor;
    //WebActionBar 状态栏文本和图标是否变成黑色
    public boolean statusBarLightMode;
    //WebActionBar 标题模式
    public int titleMode;
    //页面关闭监听
    public WebPageClosedListener pageClosedListener;
    //页面进度监听
    public IPageProgress mPageProgressListener;

    /**
     * Kept apart from mPageProgressListener. Only this listener has a clear method, so the other
     * stays set until it is replaced.
     */
    public IPageProgress mCurrentPageProgressListener;

    //是否以悬浮窗模式启动
    public boolean isFloatWindow = false;
    // 回调式的消息接口
    public IMessageCallback messageCallback;

    //H5悬浮窗回调
    public IMaiaFloatWindowCallback mFloatWindowCallback;


    /**
     * Created when the class is initialised, so getInstance never returns null.
     */
    public static final BundleHandlerContainer instance = new BundleHandlerContainer();

    /**
     * Only the five maps are created here, so their getters never return null. The listener,
     * callback and settings fields stay null, and the int colours stay 0, until they are set.
     */
    public BundleHandlerContainer() {
        handlers = new ArrayMap<>();
        currentPageHandlers = new ArrayMap<>();
        jsInterfaces = new ArrayMap<>();
        globalJsInterfaces = new ArrayMap<>();
        platformButton = new ArrayMap<>();
    }

    public static BundleHandlerContainer getInstance() {
        return instance;
    }

    public void setPageClosedListener(WebPageClosedListener pageClosedListener) {
        this.pageClosedListener = pageClosedListener;
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    public PageScrollListener getPageScrollListener() {
        return pageScrollListener;
    }

    public void setDownloadDecider(DownloadDecider downloadDecider) {
        this.downloadDecider = downloadDecider;
    }

    public void setWebSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setCreateLoadingViewCallback(ICreateViewCallback createLoadingViewCallback) {
        this.createLoadingViewCallback = createLoadingViewCallback;
    }

    public void setCreateNetErrorViewCallback(ICreateViewCallback createNetErrorViewCallback) {
        this.createNetErrorViewCallback = createNetErrorViewCallback;
    }

    public void setCreateServiceErrorViewCallback(ICreateViewCallback createServiceErrorViewCallback) {
        this.createServiceErrorViewCallback = createServiceErrorViewCallback;
    }

    public WebPageClosedListener getPageClosedListener() {
        return pageClosedListener;
    }

    public ICreateViewCallback getCreateLoadingViewCallback() {
        return createLoadingViewCallback;
    }

    public ICreateViewCallback getCreateNetErrorViewCallback() {
        return createNetErrorViewCallback;
    }

    public ICreateViewCallback getCreateServiceErrorViewCallback() {
        return createServiceErrorViewCallback;
    }

    public void setMessageCallback(IMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public IMessageCallback getMessageCallback() {
        return messageCallback;
    }

    public void setFloatWindowCallback(IMaiaFloatWindowCallback mFloatWindowCallback) {
        this.mFloatWindowCallback = mFloatWindowCallback;
    }

    public IMaiaFloatWindowCallback getFloatWindowCallback() {
        return mFloatWindowCallback;
    }

    /**
     * A second call with the same type replaces the earlier list instead of merging with it.
     */
    public void addPlatformButtons(String type, List<WebBottomButtonBean> list) {
        platformButton.put(type, list);
    }

    /**
     * Returns null for a type that was never added or has been removed.
     */
    public List<WebBottomButtonBean> getPlatformButtons(String type) {
        return platformButton.get(type);
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public DownloadDecider getDownloadDecider() {
        return downloadDecider;
    }

    public void clearPageClosedListener() {
        pageClosedListener = null;
    }

    /**
     * Returns the live map, so changes made through it change the registry itself.
     */
    public Map<String, IBridgehandler> getRegisterHandler() {
        return handlers;
    }

    public void registerHandler(String methodName, IBridgehandler handler) {
        handlers.put(methodName, handler);
    }


    /**
     * The containsKey check makes duplicates no-ops. For example, registering "share" twice keeps
     * the first handler. getCurrentPageHandlers returns this same map.
     */
    public void registerCurrentPageHandler(String methodName, IBridgehandler handler) {
        if (currentPageHandlers.containsKey(methodName)) {
            return;
        }
        getCurrentPageHandlers().put(methodName, handler);
    }

    public void removePlatformButtons(String type) {
        platformButton.remove(type);
    }

    public void removeAllPlatformButtons() {
        platformButton.clear();
    }

    public void unregisterHandler(String methodName) {
        // A name that is not registered leaves the map unchanged.
        if (handlers.containsKey(methodName)) {
            handlers.remove(methodName);
        }
    }

    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        return currentPageHandlers;
    }

    public void clearCurrentPageHandlers() {
        currentPageHandlers.clear();
    }

    /**
     * The arguments come as (object, name) but are stored with name as the key, the reverse order.
     */
    public void addJsInterface(Object object, String name) {
        jsInterfaces.put(name, object);
    }

    public void addGlobalJsInterface(Object object, String name) {
        globalJsInterfaces.put(name, object);
    }

    /**
     * Returns the live map, not a snapshot.
     */
    public Map<String, Object> getJsInterfaces() {
        return jsInterfaces;
    }

    public Map<String, Object> getGlobalJsInterfaces() {
        return globalJsInterfaces;
    }

    /**
     * Clears only the jsInterfaces map; global interfaces stay until clearGlobalJsInterfaces is
     * called.
     */
    public void clearJsInterfaces() {
        jsInterfaces.clear();
    }

    public void clearGlobalJsInterfaces() {
        globalJsInterfaces.clear();
    }


    public String getAddUserAgentString() {
        return addUserAgentString;
    }

    /**
     * Only stores the string; nothing in this class adds it to a user agent.
     */
    public void setAddUserAgentString(String addUserAgentString) {
        this.addUserAgentString = addUserAgentString;
    }

    public void setPageProgressListener(IPageProgress pageProgressListener) {
        mPageProgressListener = pageProgressListener;
    }

    public IPageProgress getPageProgressListener() {
        return mPageProgressListener;
    }

    /**
     * Replaces any earlier current-page listener; clearCurrentPageProgressListener sets it back to
     * null.
     */
    public void setCurrentPageProgressListener(IPageProgress pageProgressListener) {
        mCurrentPageProgressListener = pageProgressListener;
    }

    public IPageProgress getCurrentPageProgressListener() {
        return mCurrentPageProgressListener;
    }

    public void clearCurrentPageProgressListener() {
        mCurrentPageProgressListener = null;
    }


    /**
     * 设置标题点击监听
     */
    public void setPageTitleClickListener(PageTitleClickListener pageTitleClickListener) {
        this.pageTitleClickListener = pageTitleClickListener;
    }

    /**
     * 获取标题点击监听
     */
    public PageTitleClickListener getPageTitleClickListener() {
        return pageTitleClickListener;
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int webActionBarColor) {
        // The value goes into statusBarColor even though the parameter has a different name.
        this.statusBarColor = webActionBarColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    /**
     * 设置标题栏颜色
     */
    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    /**
     * 设置标题栏文字颜色
     */
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.statusBarLightMode = statusBarLightMode;
    }

    public boolean isStatusBarLightMode() {
        return statusBarLightMode;
    }

    public int getTitleMode() {
        return titleMode;
    }

    public void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
    }


    /**
     * Only records the flag; isFloatWindow returns it, and the field starts as false.
     */
    public void setFloatWindow(boolean floatWindow) {
        this.isFloatWindow = floatWindow;
    }

    public boolean isFloatWindow() {
        return isFloatWindow;
    }
}
