/*
 * Process-wide registry that web screens read for their setup. It holds JS interface objects and
 * bridge handlers keyed by name, web settings, a user-agent addition, request interceptors, title
 * and status bar colours, per-URL bottom buttons, page listeners, view-creation callbacks, a logo
 * value and progress listeners. Callers store values here before a page needs them, and the page
 * reads the same fields back; getters return the live maps and lists, not copies. Clear methods
 * reset the per-page handlers, both interface maps, the platform buttons, the page-closed listener
 * and the current progress listener; everything else stays until overwritten.
 */
package com.calsalia.app.maia.webkit.common;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.IMessageCallback;
import com.calsalia.app.maia.webkit.PageScrollListener;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.UnAuthListener;
import com.calsalia.app.maia.webkit.WebPageClosedListener;
import com.calsalia.app.maia.webkit.interceptor.webkit.WebResourceInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理web容器传参
 */
public class BundleHandlerContainer {
    /**
     * Eagerly created instance returned by getInstance(). The constructor is public, so other
     * instances can also be made, each with its own maps and lists.
     */
    public static final BundleHandlerContainer instance = new BundleHandlerContainer();

    /**
     * Null until setDownloadDecider is called; the getter returns it unchanged.
     */
    public DownloadDecider downloadDecider;

    public static BundleHandlerContainer getInstance(){
        return instance;
    }

    /**
     * Field initializers run before this body even when declared further down, so
     * requestInterceptorList already exists here. Each new container therefore starts with this
     * interceptor at index 0.
     */
    public BundleHandlerContainer(){
        requestInterceptorList.add(WebResourceInterceptor.create());
    }

    //start for bridge

    //全局JSBridgeInterface
    public Map<String, Object> globalJsInterfaces = new ArrayMap<>();

    //JSBridgeInterface
    public Map<String, Object> jsInterfaces = new ArrayMap<>();

    //JSBridge handler map
    public Map<String, IBridgehandler> handlers = new ArrayMap<>();

    //JSBridge handler map
    public Map<String, IBridgehandler> currentPageHandlers = new ArrayMap<>();

    /**
     * Null until setWebSettings is called.
     */
    public WebSettings webSettings;

    /**
     * Null until setMessageCallback is called.
     */
    public IMessageCallback messageCallback;

    /**
     * The three ICreateViewCallback fields and the three ICreateConfigViewCallback fields below
     * are null until their setters run.
     */
    public ICreateViewCallback createNetErrorViewCallback;

    public ICreateViewCallback createLoadingViewCallback;

    public ICreateViewCallback createServiceErrorViewCallback;

    public ICreateConfigViewCallback createConfigNetErrorViewCallback;

    public ICreateConfigViewCallback createConfigLoadingViewCallback;

    public ICreateConfigViewCallback createConfigServiceViewCallback;

    /**
     * Stored exactly as given, with no check for null or empty.
     */
    public String addUserAgentString;

    public IMessageCallback getMessageCallback() {
        return messageCallback;
    }

    public void setMessageCallback(IMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void setDownloadDecider(DownloadDecider downloadDecider) {
        this.downloadDecider = downloadDecider;
    }

    public DownloadDecider getDownloadDecider() {
        return downloadDecider;
    }

    /**
     * 添加JS接口
     * @param value 接口对象
     * @param name 接口对象名称
     */
    public void addJsInterface(Object value,String name){
        // put replaces any object already under the same name, so the last object added for a name
        // wins.
        jsInterfaces.put(name,value);
    }

    /**
     * 添加JS接口
     * @param value 接口对象
     * @param name 接口对象名称
     */
    public void addGlobalJsInterface(Object value,String name){
        // As with addJsInterface, a repeated name keeps only the latest object.
        globalJsInterfaces.put(name,value);
    }

    /**
     * 清除当前页JS接口
     */
    public void clearCurrentPageHandlers(){
        // Empties only the per-page handlers; handlers added through registerHandler remain.
        this.currentPageHandlers.clear();
    }

    /**
     * 加载js接口
     * @return
     */
    public Map<String, Object> getJsInterfaces() {
        // Returns the live map, so changes made by a caller show up here, and clearJsInterfaces
        // also empties what earlier callers received.
        return jsInterfaces;
    }

    public Map<String, Object> getGlobalJsInterfaces() {
        // Also returns the live map rather than a copy.
        return globalJsInterfaces;
    }

    /**
     * 清除加载js接口
     */
    public void clearJsInterfaces(){
        this.jsInterfaces.clear();
    }

    /**
     * 清除加载页面js接口
     */
    public void clearGlobalJsInterfaces(){
        this.globalJsInterfaces.clear();
    }

    /**
     * 注册js接口
     * @param callName js new AndroidJS("****")对象名称
     * @param handler AndroidJS处理Handler
     */
    public void registerHandler(String callName, IBridgehandler handler) {
        // A second registration under the same name replaces the first handler.
        handlers.put(callName,handler);
    }

    /**
     * 注册当前页面js接口
     * @param callName js new AndroidJS("****")对象名称
     * @param handler AndroidJS处理Handler
     */
    public void registerCurrentPageHandler(String callName, IBridgehandler handler) {
        // Unlike registerHandler, the first registration wins: a repeated name is ignored until
        // clearCurrentPageHandlers empties the map.
        if(this.currentPageHandlers.containsKey(callName)){
            return;
        }
        currentPageHandlers.put(callName,handler);
    }

    /**
     * 获取注册js接口
     * @return
     */
    public Map<String, IBridgehandler> getRegisterHandler() {
        // Live map of the handlers added through registerHandler; currentPageHandlers is kept
        // separately.
        return handlers;
    }

    /**
     * 获取注册js接口
     * @return
     */
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        return currentPageHandlers;
    }

    /**
     * 销毁js接口
     * @param callName
     */
    public void unregisterHandler(String callName) {
        // An unknown name leaves the map unchanged. Only handlers is affected; currentPageHandlers
        // keeps its entries.
        if (handlers.containsKey(callName)) {
            handlers.remove(callName);
        }
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public void setWebSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setAddUserAgentString(String addUserAgentString) {
        this.addUserAgentString = addUserAgentString;
    }

    public String getAddUserAgentString() {
        return addUserAgentString;
    }

    //end for bridge

    //start for intercept

    public List<RequestInterceptor> requestInterceptorList = new ArrayList<>();

    public List<RequestInterceptor> getRequestInterceptors(){
        // Live list that starts with the interceptor added by the constructor, followed by the
        // others in the order they were added.
        return requestInterceptorList;
    }

    public void addRequestInterceptor(RequestInterceptor requestInterceptor){
        // Appended at the end with no duplicate check, so adding the same interceptor twice lists
        // it twice.
        requestInterceptorList.add(requestInterceptor);
    }

    //end for intercept


    //start for platform ui

    public int titleMode;
    /**
     * The colour ints, together with titleMode above, default to 0, and statusBarLightMode
     * defaults to false until set.
     */
    public int statusBarColor;
    public int titleBarColor;
    public int titleTextColor;
    public boolean statusBarLightMode;

    public int getTitleMode() {
        return titleMode;
    }

    public void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public boolean isStatusBarLightMode() {
        return statusBarLightMode;
    }

    public void setStatusBarLightMode(boolean statusBarLightMode) {
        this.statusBarLightMode = statusBarLightMode;
    }

    /**
     * Bottom-button lists keyed by the exact URL string passed in.
     */
    public Map<String, List<WebBottomButtonBean>> platformButton = new ArrayMap<>();

    public void addPlatformButtons(String url, List<WebBottomButtonBean> stringArrayListExtra) {
        // Replaces any list already stored for the same URL.
        platformButton.put(url, stringArrayListExtra);
    }

    public void removeAllPlatformButtons() {
        platformButton.clear();
    }

    public void removePlatformButtons(String url) {
        platformButton.remove(url);
    }

    public List<WebBottomButtonBean> getPlatformButtons(String url) {
        // Returns null for a URL with no entry, including one removed earlier, so callers must
        // handle null.
        return platformButton.get(url);
    }

    //end for platform ui

    //start for listener

    public PageScrollListener pageScrollListener;

    /**
     * Null until set, and set back to null by clearPageClosedListener.
     */
    public WebPageClosedListener pageClosedListener;

    /**
     * 获取页面关闭监听
     * @return
     */
    public WebPageClosedListener getPageClosedListener() {
        return pageClosedListener;
    }

    /**
     * 设置页面关闭监听
     * @param pageClosedListener
     */
    public void setPageClosedListener(WebPageClosedListener pageClosedListener) {
        this.pageClosedListener = pageClosedListener;
    }

    /**
     * 获取Webview滚动监听
     * @return
     */
    public PageScrollListener getPageScrollListener() {
        // Null until setPageScrollListener is called.
        return pageScrollListener;
    }

    /**
     * 设置Webview滚动监听
     * @param pageScrollListener
     */
    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    /**
     * 清除页面关闭监听
     */
    public void clearPageClosedListener(){
        this.pageClosedListener = null;
    }

    /**
     * Null until setPageTitleClickListener is called.
     */
    public PageTitleClickListener pageTitleClickListener;

    public PageTitleClickListener getPageTitleClickListener() {
        return pageTitleClickListener;
    }

    public void setPageTitleClickListener(PageTitleClickListener pageTitleClickListener) {
        this.pageTitleClickListener = pageTitleClickListener;
    }

    /**
     * Null until setUnAuthListener is called.
     */
    public UnAuthListener unAuthListener;

    public UnAuthListener getUnAuthListener() {
        return unAuthListener;
    }

    public void setUnAuthListener(UnAuthListener unAuthListener) {
        this.unAuthListener = unAuthListener;
    }

    //end for listener


    //start for ui

    /**
     * 获取创建异常视图
     * @return
     */
    public ICreateViewCallback getCreateNetErrorViewCallback() {
        return createNetErrorViewCallback;
    }

    /**
     * 设置创建异常视图
     * @param createNetErrorViewCallback
     */
    public void setCreateNetErrorViewCallback(ICreateViewCallback createNetErrorViewCallback) {
        this.createNetErrorViewCallback = createNetErrorViewCallback;
    }

    /**
     * 获取创建加载视图
     * @return
     */
    public ICreateViewCallback getCreateLoadingViewCallback() {
        return createLoadingViewCallback;
    }

    /**
     * 设置创建加载视图
     * @param createLoadingViewCallback
     */
    public void setCreateLoadingViewCallback(ICreateViewCallback createLoadingViewCallback) {
        this.createLoadingViewCallback = createLoadingViewCallback;
    }

    public ICreateViewCallback getCreateServiceErrorViewCallback() {
        return createServiceErrorViewCallback;
    }

    public void setCreateServiceErrorViewCallback(ICreateViewCallback createServiceErrorViewCallback) {
        this.createServiceErrorViewCallback = createServiceErrorViewCallback;
    }

    public ICreateConfigViewCallback getCreateConfigNetErrorViewCallback() {
        return createConfigNetErrorViewCallback;
    }

    public void setCreateConfigNetErrorViewCallback(ICreateConfigViewCallback createConfigNetErrorViewCallback) {
        this.createConfigNetErrorViewCallback = createConfigNetErrorViewCallback;
    }

    public ICreateConfigViewCallback getCreateConfigLoadingViewCallback() {
        return createConfigLoadingViewCallback;
    }

    public void setCreateConfigLoadingViewCallback(ICreateConfigViewCallback createConfigLoadingViewCallback) {
        this.createConfigLoadingViewCallback = createConfigLoadingViewCallback;
    }

    public ICreateConfigViewCallback getCreateConfigServiceViewCallback() {
        return createConfigServiceViewCallback;
    }

    public void setCreateConfigServiceViewCallback(ICreateConfigViewCallback createConfigServiceViewCallback) {
        this.createConfigServiceViewCallback = createConfigServiceViewCallback;
    }

    //end for ui

    public int mParamSpecificLogo = 0;

    /**
     * 0 until setParamSpecificLogo is called.
     */
    public int getParamSpecificLogo() {
        return mParamSpecificLogo;
    }

    public void setParamSpecificLogo(int mParamSpecificLogo) {
        this.mParamSpecificLogo = mParamSpecificLogo;
    }


    /**
     * Null until setFloatWindowCallback is called.
     */
    public IMaiaFloatWindowCallback mFloatWindowCallback;

    public void setFloatWindowCallback(IMaiaFloatWindowCallback iMaiaFloatWindowCallback){
        this.mFloatWindowCallback = iMaiaFloatWindowCallback;
    }

    /** 获取当前唤起web小助手回调 */
    public IMaiaFloatWindowCallback getFloatWindowCallback() {
        return mFloatWindowCallback;
    }

    /**
     * Two independent fields: setting one leaves the other unchanged. This one has no clear method
     * and stays until replaced.
     */
    public IPageProgress mPageProgressListener;

    /**
     * The only progress listener with a clear method; clearCurrentPageProgressListener sets it to
     * null.
     */
    public IPageProgress mCurrentPageProgressListener;

    public void setPageProgressListener(IPageProgress progressListener){
        this.mPageProgressListener = progressListener;
    }

    public IPageProgress getPageProgressListener(){
        return mPageProgressListener;
    }

    public void setCurrentPageProgressListener(IPageProgress progressListener){
        this.mCurrentPageProgressListener = progressListener;
    }

    public IPageProgress getCurrentPageProgressListener(){
        return mCurrentPageProgressListener;
    }

    public void clearCurrentPageProgressListener(){
        // Leaves mPageProgressListener in place.
        this.mCurrentPageProgressListener = null;
    }
}
