package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.calsalia.app.maia.base.common.DownFileType;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.webkit.RequestInterceptor;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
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

import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * H5容器及JsBridge服务
 */
public interface JsBridgeService extends IProvider {
    /***
     * 初始化
     */
    void init(Context context);

    /**
     *
     * @param app
     * 初始化Webkit
     */
    void initWebkit(WebKitConfig webKitConfig, Application app);

    /**
     *
     * @param webChromeClientDefault 复写WebChromeClient
     */
    void setBridgeWebChromeClient(WebChromeClient webChromeClientDefault) ;


    /**
     *
     * @param webChromeClientDefault 复写WebChromeClient(x5)
     */
    void setBridgeX5WebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClientDefault) ;

    /**
     * 恢复默认WebChromeClient
     */
    void setBridgeWebChromeClientDefault() ;

    /**
     * 自定义WebViewClient
     * @param webViewClientDefault
     */
    void setBridgeWebViewClient(WebViewClient webViewClientDefault) ;

    /**
     * 自定义WebViewClient(x5)
     * @param webViewClientDefault
     */
    void setBridgeX5WebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClientDefault);

    /**
     * 恢复默认WebViewClient
     */
    void setBridgeWebViewClientDefault();

    /**
     *  注册自定义页面加载界面
     * @param consumer
     */
    void registerLoadingView(ICreateViewCallback consumer) ;

    /**
     *  注册自定义网络异常界面
     * @param consumer
     */
    void registerNetErrorView(ICreateViewCallback consumer);

    /**
     *  注册自定义服务异常界面
     * @param consumer
     */
    void registerServiceErrorView(ICreateViewCallback consumer) ;

    /**
     *  注册可配置的页面加载界面
     * @param consumer
     */
    void registerConfigLoadingView(ICreateConfigViewCallback consumer);

    /**
     *  注册可配置的网络异常界面
     * @param consumer
     */
    void registerConfigNetErrorView(ICreateConfigViewCallback consumer);

    /**
     *  注册可配置的服务异常界面
     * @param consumer
     */
    void registerConfigServiceErrorView(ICreateConfigViewCallback consumer);

    /**
     *  注册请求拦截器
     * @param requestInterceptor
     */
    void registerInterceptor(RequestInterceptor requestInterceptor);

    /**
     *  注册webview属性
     * @param webSettings
     */
    void registerWebSettings(WebSettings webSettings);


    /**
     *  注册webview扩张对象到webview实例中
     * @param javascriptInterface
     */
    void addJsInterface(Map<String, Object> javascriptInterface);

    /**
     *  注册webview扩张对象到webview实例中
     * @param javascriptInterfaceName
     * @param javascriptInterface
     */
    void addJsInterface(Object javascriptInterface, String javascriptInterfaceName);

    /**
     * 注册所有页面全局对象
     * @param globalJsInterface
     */
    void addGlobalJsInterface(Map<String, Object> globalJsInterface);

    /**
     *  注册所有页面全局对象
     * @param globalJavascriptInterfaceName
     * @param globalJavascriptInterface
     */
    void addGlobalJsInterface(Object globalJavascriptInterface, String globalJavascriptInterfaceName);

    /***
     *  将一些图标按钮，mina控制
     * @param keys
     */
    void registerPlatformButtons(String keys, List<WebBottomButtonBean> webTitleButton);

    /**
     * 反注册一些绑定到mina上的标题的图表按钮
     */
    void unRegisterPlatformButtons();


    /**
     * 反注册一些绑定到mina上的标题的图表按钮
     * @param listKey 该页面注册到mina sdk上被转化的str值
     */
    void unRegisterPlatformButtons(String listKey) ;


    /**
     * 正常打开页面
     * @param context Application上下文
     * @param url 链接
     */
    void openPage(Context context, String url);

    /**
     * 正常打开页面
     * @param context Activity上下文
     * @param hashMap 参数
     */
    void openPage(Context context, Bundle hashMap);

    /**
     * 正常打开页面
     * @param context Activity上下文
     * @param hashMap 参数
     */
    void openPageWithFlag(Context context, Bundle hashMap, int flag);

    /**
     * 正常打开页面
     * @param activity Activity上下文
     * @param hashMap 参数
     * @param requestCode requestCode
     */
    void openPage(Activity activity, Bundle hashMap, int requestCode);

    /**
     * 正常打开页面
     * @param activity Activity上下文
     * @param hashMap 参数
     * @param flag flag
     */
    void openPageWithFlag(Activity activity, Bundle hashMap, int flag);

    /**
     * 正常打开页面
     * @param activity Activity上下文
     * @param url 链接
     */
    void openPage(Activity activity, String url);

    /**
     * 正常打开页面
     * @param activity Activity上下文
     * @param hashMap 参数
     */
    void openPage(Activity activity, Bundle hashMap);


    /**
     * 判断打开小程序还是h5,当url满足H5小程序规则，则打开小程序, 否则打开H5
     * @param context
     * @param hashMap
     */
    void openPageAsMiniApp(Context context, @NonNull Bundle hashMap);

    /**
     * 判断打开小程序还是h5,当url满足H5小程序规则，则打开小程序, 否则打开H5
     * @param context
     * @param hashMap
     */
    void openPageAsMiniApp(Activity context, @NonNull Bundle hashMap);

    /**
     * 判断打开小程序还是h5,当url满足H5小程序规则，则打开小程序, 否则打开H5
     * @param context
     * @param hashMap
     * @param iMiniCallback
     */
    void openPageAsMiniApp(Context context, @NonNull Bundle hashMap, IMiniAppCallback iMiniCallback);

    /**
     * 判断打开小程序还是h5,当url满足H5小程序规则，则打开小程序, 否则打开H5
     * @param context
     * @param hashMap
     * @param iMiniCallback
     */
    void openPageAsMiniApp(Activity context, @NonNull Bundle hashMap, IMiniAppCallback iMiniCallback);

    void openPageAsMiniAppTest(Activity context, @NonNull String url);

    /**
     * Widest test form. It combines an options Bundle with both an IMiniAppCallback and an
     * IMiniAppLoadMessageCallback, and either callback may be given without the other by picking a
     * narrower overload.
     */
    void openPageAsMiniAppTest(Activity context, @NonNull String url, Bundle optionsMap, IMiniAppCallback iMiniCallback, IMiniAppLoadMessageCallback loadListener);

    /**
     * Test form with only the load-message callback and no options Bundle.
     */
    void openPageAsMiniAppTest(Activity context, @NonNull String url, IMiniAppLoadMessageCallback loadListener);

    /**
     * 判断url为小程序？
     * @param url
     */
    boolean isMiniApp(String url);



    // ---------------------------------页面操作相关---------------------------------

    void  openPageFloatWindow(Context context,Bundle optionsMap, WebFloatBean floatBean);

    /**
     * Context form without an options Bundle. Only the WebFloatBean describes the floating window.
     */
    void  openPageFloatWindow(Context context,WebFloatBean floatBean);

    /**
     * Activity form of the options-plus-WebFloatBean overload. Passing an Activity where a Context
     * is expected picks this one, since Activity is the more specific type.
     */
    void  openPageFloatWindow(Activity context,Bundle optionsMap, WebFloatBean floatBean);

    /**
     * Activity form with only the WebFloatBean.
     */
    void  openPageFloatWindow(Activity context,WebFloatBean floatBean);

    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     */
    void open(Context context,Bundle optionsMap,int requestCode,String js);

    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     * @param b 回调
     */
    void open(Context context, Bundle optionsMap, int requestCode, String js, NavCallback b);


    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param optionsMap 参数
     * @param js url链接
     */
    void open(Context context, Bundle optionsMap, String js);

    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param optionsMap 参数
     * @param js url链接
     */
    void open(Context context, String optionsMap, String js);

    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param js url链接
     */
    void open(Activity context, String optionsMap, String js);

    /***
     * 跳转H5容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     */
    void open(Activity context, Bundle optionsMap, String js, int requestCode);

    /***
     * 跳转Maia容器的通用方法
     * @param context 当前activity上下文,必传
     * @param js url链接
     */
    void open(Activity context, Bundle optionsMap, String js);

    /***
     * 跳转Maia容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     */
    void open(Activity context, Bundle optionsMap, int requestCode, String js);


    /***
     * 跳转Maia容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     */
    void open(Activity context, Bundle optionsMap, String js, int requestCode, NavCallback b);

    /***
     * 跳转Maia容器的通用方法
     * @param context 当前activity上下文,必传
     * @param requestCode 请求码,非必传
     * @param js url链接
     * @param width 当前控件的宽
     * @param height 当前控件的高
     * @param b 回调
     */
    void open(Activity context, Bundle optionsMap, int requestCode, String js, int width, int height, NavCallback b);


    /***
     * 设置当前H5页面的title样式,
     */
    void setTitleStyle(WebTitleStyle webTitleStyle);

    /***
     * 设置当前H5页面右方按钮,
     */
    void setTitleButton(WebTitleButton... webTitleButtons);

    /***
     * 设置自定义Webview容器页的webview属性
     */
    void setWebSettings(WebSettings webSettings);

    /***
     * 设置注册H5为全局函数方法
     */
    void registerHandler(Map<String, ? extends IBridgehandler> map);

    /**
     * 设置注册H5为全局函数方法
     * @param name
     * @param handler
     */
    void registerHandler(String name, IBridgehandler handler);

    /**
     * 设置注册H5为当前页面函数方法
     */
    void registerCurrentPageHandler(Map<String, ? extends IBridgehandler> map);

    /**
     * 设置注册H5为当前页面函数方法
     * @param name
     * @param handler
     */
    void registerCurrentPageHandler(String name, IBridgehandler handler);

    /**
     * 清除指定的H5全局函数方法
     */
    void unregisterHandler(String javascriptInterfaceName);


    /**
     *  设置登录信息
     */
    void setILoginInfo(ILoginInfo iLoginInfo);

    /**
     *  设置统一登录覆盖方式
     */
    void registerUnauthListener(UnAuthListener unAuthListener);

    /**
     *  添加自定义UA值
     */
     void addUserAgentString(String userAgentString) ;

    /***
     * 通知JS
     * @param js
     */
    void callJs(String js);

    /***
     * 通知JS
     * @param functionName
     * @param arg
     */
    void callJs(String functionName, String arg);

    /***
     * 通知JS
     * @param functionName
     * @param arg
     */
    void callJs(String functionName, boolean arg);

    /***
     * 通知JS
     * @param functionName
     * @param arg
     * @param isJsonParam
     */
    void callJs(String functionName, String arg, boolean isJsonParam);

    /**
     * 通过h5回传登录信息
     */
    void callbackLoginInfo(TokenInfo tokenInfo);

    /**
     * 通过h5回传用户信息
     */
    void callbackUserInfo(UserInfo userInfo);

    /**
     * 通过h5回传授权码信息
     */
    void callbackAuthCodeInfo(AuthCodeInfo authCodeInfo);

    /**
     * 对H5下载文件给予各种(UA,Token,Cookie)的header，规定下载目录和名称
     * @param downloadDecider 配置内容
     */
    void setDownloadDecider(DownloadDecider downloadDecider);


    /**
     * H5点击自定义按钮或者直接关闭H5
     * @param webPageClosedListener 监听
     */
    void setCurrentPageClosedListener(WebPageClosedListener webPageClosedListener);

    /**
     * 设置下载文件类型
     * @param webDownFileType 文件类型
     */
    void setDownFileType(DownFileType webDownFileType);

    /**
     * 是否开启白名单
     * @param isOpen 是否开启
     */
    void whiteList(boolean isOpen);

    /**
     * 白名单添加
     * @param whiteList 白名单
     */
    void addWhiteList(Collection<String> whiteList);

    /**
     * 页面进度的监听
     * @param iPageProgress 回调
     */
    void setPageProgressListener(IPageProgress iPageProgress);

    /**
     * 页面进度的监听
     * @param iPageProgress 回调
     */
    void setCurrentPageProgressListener(IPageProgress iPageProgress) ;


    /**
     * 页面上滑的监听
     * @param iPageProgress 回调
     */
    void setPageScrollListener(PageScrollListener iPageProgress);

    /**
     * 页面title栏点击事件监听
     * @param iPageProgress 回调
     */
    void setPageTitleClickListener(PageTitleClickListener iPageProgress);

    /**
     * 调用H5
     */
    void call(FunType funType);

    /**
     * 关闭当前页面
     */
    void finishPage();

    /**
     * 关闭当前页面并返回结果
     */
    void finishPageWithJsResult(String values);

    /**
     * 启用x5浏览器内核
     *
     * @param application
     */
    void enableX5(Application application) ;

    /**
     * 打开悬浮球
     */
    void showFloatWindowBall() ;

    /**
     * 关闭悬浮球
     */
    void hideFloatWindowBall() ;

    /**
     * 修改悬浮球点击回调
     */

    void setFloatWindowCallback(IMaiaFloatWindowCallback iMaiaSDKFloatWindowCallback) ;

    /**
     * 清除悬浮球
     */
    void clearFloatWindowBall();

    /**
     * Takes everything in one LoadInfo, not the url String or Bundle used by openPage and open.
     */
    void loadUrl(LoadInfo info);

    void addJsFragment(@NonNull FragmentManager fm, int id, String url, Bundle extras);

    /**
     * Replace form keyed by url only.
     */
    void replaceJsFragment(@NonNull FragmentManager fm, @IdRes int id, String url);

    /**
     * Replace form keyed by an extras Bundle only. Since String and Bundle are unrelated types, a
     * bare null third argument does not compile without a cast.
     */
    void replaceJsFragment(@NonNull FragmentManager fm, @IdRes int id, Bundle extras);

    /**
     * Takes no arguments and returns nothing. Any result must come through the listeners and
     * callbacks registered on this service.
     */
    void logout();

    /**
     * 设置JsBridge消息回调
     */
    void setJsBridgeMessageCallback(IMessageCallback cb);

}
