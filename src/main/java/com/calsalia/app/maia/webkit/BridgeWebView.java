/*
 * Configures a WebView for JavaScript bridge pages and routes bridge traffic to handlers
 * registered by name. init sets the web settings, extends the user agent with package and version
 * data, and installs a long-press listener that can save images after a storage permission
 * request. handlderMessage checks the page against the host whitelist, then picks a handler by the
 * message host and reports failures back to JavaScript through BridgeUtil.jsCallBack. Page events
 * and activity results are broadcast to every registered handler that also implements
 * IPageListener or IResultListener. The view also keeps complementary success and error flags and
 * reports scroll position to an optional listener.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.HostWhiteListProvider;
import com.calsalia.app.maia.webkit.common.WebViewResult;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.ImageLoaderUtils;
import com.calsalia.app.maia.webkit.util.PicCompressUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 提供与JS交互的能力
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView implements IMaiaWebView {

    /**
     * Passed to the monitoring report sent when a page is refused bridge access.
     */
    public String appKey;
    public Context context;
    public boolean disableScroll;
    /**
     * Holds whichever of Activity or Fragment was passed to connectParent last, without keeping it
     * alive.
     */
    public WeakReference<?> reference;
    /**
     * setError and setSuccess always write both flags as opposites, so exactly one of isError and
     * isSuccess reads true after either call.
     */
    public WebViewResult webViewResult = WebViewResult.create();
    /**
     * Keyed by message ID; adding a message with an ID already present replaces the earlier one.
     */
    public Map<String, Message> map = new ArrayMap<>();

    /**
     * registerHandler fills messageHandlers and mQuickJsHandlers under the same name,
     * setCurrentPageHandlers merges into currentPageHandlers, and unRegisterHandler removes a name
     * from all three maps.
     */
    public Map<String, IBridgehandler> currentPageHandlers = new ArrayMap<>();
    public Map<String, IBridgehandler> messageHandlers = new ArrayMap<>();
    public Map<String, IBridgehandler> mQuickJsHandlers = new ArrayMap<>();

    /**
     * Copied from the webkit config once during init; later config changes do not reach an
     * existing view.
     */
    public boolean isDebug;

    public void addMesage(Message message) {
        map.put(message.getMessageID(), message);
    }

    /**
     * Appends to the current agent with a space separator, so "base" plus "extra" becomes "base
     * extra"; an empty input is ignored and an empty current agent is replaced outright.
     */
    public void addUserAgentString(String userAgent) {
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }
        String userAgentString = getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgentString)) {
            getSettings().setUserAgentString(userAgent);
        } else {
            getSettings().setUserAgentString(userAgentString + " " + userAgent);
        }
    }

    /**
     * Forwards to the global callback held by BundleHandlerContainer and does nothing when none is
     * set.
     */
    public void callbackMessage(Message message) {
        IMessageCallback messageCallback = BundleHandlerContainer.getInstance().getMessageCallback();
        if (messageCallback != null) {
            messageCallback.callback(this, getUrl(), message);
        }
    }

    @Override
    public void clearCurrentPageHandlers() {
        currentPageHandlers.clear();
    }

    public void connectParent(Activity activity) {
        reference = new WeakReference<Activity>(activity);
    }

    public void connectParent(Fragment fragment) {
        reference = new WeakReference<Fragment>(fragment);
    }

    @Override
    public View getWebView() {
        return this;
    }

    /**
     * The adjusted context goes to the superclass, but init receives the caller's context, so the
     * long-click check still sees a FragmentActivity when one was passed.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        init(context);
    }


    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init(context);

    }

    public BridgeWebView(Context context) {
        super(getFixedContext(context));
        init(context);

    }

    /**
     * Besides building the view, lets the APM service, when the router provides one, start its
     * JavaScript tracking for each view created this way.
     */
    public static BridgeWebView create(Activity activity) {
        BridgeWebView webView = new BridgeWebView(activity);
        APMService apmService = RouteProvider.getInstance().getService(APMService.class);
        if (apmService != null) {
            apmService.initJSOpportunity();
        }
        return webView;
    }


    /**
     * Only API levels 21 and 22 get a configuration context built from a default Configuration; on
     * 20 or 23 and above the original context is returned.
     */
    public static Context getFixedContext(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 21 && sdkInt < 23) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }


    private void init(final Context context) {
        BridgeUtil.setDrawDuringWindowsAnimating(this);
        this.context = context;
        // Read before the settings below because it decides whether web contents debugging is
        // switched on.
        isDebug = BridgeManager.getInstance().getWebKitConfig().isDebug;
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);

        if (isDebug) {
            BridgeUtil.setWebContentsDebuggingEnabled(this);
        }
        BridgeUtil.setLayoutAlgorithm(this);
        getSettings().setAllowFileAccess(false);
        getSettings().setSaveFormData(true);
        getSettings().setSavePassword(false);
        getSettings().setAppCacheEnabled(true);//开启Application caches缓存
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        //设置缩放
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        //开启DOM storage API功能
        getSettings().setDomStorageEnabled(true);
        //不阻止网络图像
        getSettings().setBlockNetworkImage(false);
        //支持js弹窗
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        //允许定位
        getSettings().setGeolocationEnabled(true);
        setVerticalScrollbarOverlay(true);
        try {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The tag is built as a fixed prefix, the package name, versionName and versionCode
            // joined by underscores; the switch then appends a suffix chosen by the logo
            // parameter, with values 1, 2 and 3 mapped to distinct suffixes and any other value to
            // the default one.
            String userAgent = "&MAIAWebKit_android_" + pi.packageName + "_" + pi.versionName + "_" + pi.versionCode;
            int paramSpecificLogo = BundleHandlerContainer.getInstance().getParamSpecificLogo();
            switch (paramSpecificLogo) {
                case 1:
                    userAgent += "_FloatWindow_3.1.4.1";
                    break;
                case 2:
                    userAgent += "_NewUI_3.1.4.1";
                    break;
                case 3:
                    userAgent += "_MiniApp_3.1.4.1";
                    break;
                default:
                    userAgent += "_Default_3.1.4.1";
            }
            addUserAgentString(userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        BridgeUtil.setMixedContentMode(this);

        BridgeUtil.setAcceptThirdPartyCookies(this);

        // Returning true consumes the long press; when the image dialog is not shown, the result
        // is the inverse of isLongClickCopy, so default WebView handling continues only when copy
        // on long press is enabled.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (context instanceof FragmentActivity) {
                    if (isNeedSavePicture()) {
                        showSavePictureDialog((FragmentActivity) context);
                        return true;
                    }
                }
                return !BridgeManager.getInstance().getWebKitConfig().isLongClickCopy;
            }
        });
    }


    private void showSavePictureDialog(final FragmentActivity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("提示");
        dialog.setMessage("保存图片到本地");
        // The hit test is read again when the user confirms, and its extra value is used as the
        // image URL.
        dialog.setPositiveButton("确认", (dialog12, which) -> {
            final HitTestResult result = getHitTestResult();
            save(activity, result.getExtra());
        });
        dialog.setNegativeButton("取消", (dialog1, which) -> {

        });
        AlertDialog dialog1 = dialog.create();
        dialog1.show();
    }

    /**
     * True only when saving is enabled in config and the pressed element is an image or an image
     * inside a link.
     */
    private boolean isNeedSavePicture() {
        if (!BridgeManager.getInstance().getWebKitConfig().isLongClickSavePicture) {
            return false;
        }
        final HitTestResult result = getHitTestResult();
        return result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
    }

    private void save(final FragmentActivity activity, final String imgUrl) {
        checkPermission(activity, imgUrl);
    }

    @SuppressLint("CheckResult")
    private void checkPermission(final FragmentActivity activity, final String imgUrl) {
        // An empty URL shows a failure toast and skips the permission request.
        if(TextUtils.isEmpty(imgUrl)){
            ToastUtils.show(activity,"图片获取失败");
            return;
        }
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // Requests write and read storage together; the image is saved only when the emitted
        // result is true, otherwise a no-permission toast is shown.
        LogUtils.d("checkPermission: "+rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (Boolean.TRUE.equals(granted)) {
                saveImage2Galler(activity, imgUrl);
            } else {
                ToastUtils.show(activity, R.string.maia_webkit_no_permission_to_write);
            }
        }));
    }

    private void saveImage2Galler(final Activity activity, String imgUrl) {
        // Glide loads the URL as a bitmap and the ready bitmap is written to the gallery; clearing
        // the load needs no cleanup here.
        ImageLoaderUtils.getInstance(activity).getBitmap(imgUrl, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                PicCompressUtils.saveBmp2GalleryUnRecycle(activity, resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }


    public String getAppKey() {
        return appKey;
    }

    @Override
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        return currentPageHandlers;
    }

    public Map<String, IBridgehandler> getMessageHandlers() {
        return messageHandlers;
    }

    @Override
    public Map<String, IBridgehandler> getQuickJsHandlers() {
        return mQuickJsHandlers;
    }

    /**
     * The message host names the plugin to run; each exit path that does not run a handler answers
     * the JavaScript side with a status code so the page learns why.
     */
    public void handlderMessage(final Message message) {
        LogUtils.d(message.toString() + "|" + getUrl());
        String script = message.getHost();
        // Whitelisting applies only when the provider is enabled; a refused page gets a page error
        // event, a REQUEST_PARAM_FAIL callback and a monitoring report, and no handler runs.
        if (HostWhiteListProvider.getInstance().isEnable() && !HostWhiteListProvider.getInstance().has(getUrl())) {
            LogUtils.w("域名无访问jsbridge权限|" + getUrl());
            EventBusUtils.postDelayed(PageMessage.create(IPageListener.PageInfo.empty(), PageMessage.Type.error, PageMessage.ErrorType.noAccess));
            BridgeUtil.jsCallBack(BridgeWebView.this, message, NavigationStatus.HostWhite.REQUEST_PARAM_FAIL,message.isInvokeFromQuickJs());
            WebkitSharp.maiaWKMonitor(getAppKey(),getUrl(), String.valueOf(PageMessage.ErrorType.noAccess.getType()), PageMessage.ErrorType.noAccess.getType(),"轻应用方法无权限");
            return;
        }
        IBridgehandler bridgehandler = messageHandlers.get(script);
        LogUtils.d(message.toString());
        if (bridgehandler != null) {
            LogUtils.d("执行WebPlugin|" + message.toString());
            // A handler that returns false has declined the method, which is reported as
            // REQUEST_NO_METHOD, while a missing handler is REQUEST_NO_PLUGIN.
            boolean isHandle = bridgehandler.handler(message);
            if (!isHandle) {
                LogUtils.d("不支持此方法|" + message.toString());
                BridgeUtil.jsCallBack(BridgeWebView.this, message, NavigationStatus.HostWhite.REQUEST_NO_METHOD,message.isInvokeFromQuickJs());
            }
        } else {
            LogUtils.d("不支持WebPlugin|" + message.toString());
            BridgeUtil.jsCallBack(BridgeWebView.this, message, NavigationStatus.HostWhite.REQUEST_NO_PLUGIN,message.isInvokeFromQuickJs());
        }
    }

    /**
     * Every handler implementing IPageListener receives the same message; the message type picks
     * the callback, and a type not listed in the switch is ignored.
     */
    public void handlderPageMessage(PageMessage pageMessage) {
        Iterator<Entry<String, IBridgehandler>> iterator = messageHandlers.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler bridgehandler = next.getValue();
            if (bridgehandler != null && bridgehandler instanceof IPageListener) {
                LogUtils.d(com.alibaba.fastjson.JSON.toJSONString(pageMessage));
                switch (pageMessage.getType()) {
                    case url:
                        ((IPageListener) bridgehandler).onPageUrl(this, pageMessage);
                        break;
                    case error:
                        ((IPageListener) bridgehandler).onPageError(this, pageMessage);
                        break;
                    case progress:
                        ((IPageListener) bridgehandler).onPageProgress(this, pageMessage);
                        break;
                    case start:
                        ((IPageListener) bridgehandler).onPageStarted(this, pageMessage);
                        break;
                    case finished:
                        ((IPageListener) bridgehandler).onPageFinished(this, pageMessage);
                        break;
                    case timer:
                        ((IPageListener) bridgehandler).onPageTimer(this, pageMessage);
                        break;
                }

            }
        }
    }

    /**
     * Each IResultListener handler gets every result, so handlers have to filter by request code
     * themselves.
     */
    public void handlderResultMessage(ResultMessage resultMessage) {
        LogUtils.d(String.valueOf(resultMessage.getRequestCode()));
        Iterator<Entry<String, IBridgehandler>> iterator = messageHandlers.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler bridgehandler = next.getValue();
            if (bridgehandler != null && bridgehandler instanceof IResultListener) {
                LogUtils.d(resultMessage.getRequestCode() + "|" + resultMessage.toString());
                ((IResultListener) bridgehandler).onResult(resultMessage);
            }
        }
    }

    @Override
    public boolean isError() {
        return webViewResult.isError();
    }


    @Override
    public boolean isSuccess() {
        return webViewResult.isSuccess();
    }

    /**
     * Both loadUrl overloads pass the URL through BridgeUtil.reWriteUrl before loading.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(BridgeUtil.reWriteUrl(url));
    }


    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(BridgeUtil.reWriteUrl(url), headers);
    }


    /**
     * With scrolling disabled, move events are intercepted here and every other action is left to
     * child views; otherwise the default behaviour applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disableScroll) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean scrollMonitor;
    public List<ButtonBean> buttonBeans;
    public PageScrollListener pageScrollListener;


    /**
     * Bottom is detected when scaled content height and scrollY plus view height differ by less
     * than one pixel; for example, content 2000 at scale 1.5 gives 3000, and scrollY 2200 with
     * height 800 also gives 3000.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollMonitor && pageScrollListener != null) {
            float v = getContentHeight() * getScale();
            int height = getHeight();

            float v1 = getScrollY() + height;

            String h5Url = getUrl();

            // Bottom is checked before top, so a page whose content exactly fits the view reports
            // bottom even at scrollY 0; only the in-between case passes buttonBeans, and top and
            // bottom pass null.
            if ((Math.abs(v - v1) < 1)) {
                pageScrollListener.onPageBottom(h5Url, t, oldt, null);
            } else if (getScrollY() == 0) {
                pageScrollListener.onPageTop(h5Url, t, oldt, null);
            } else {
                pageScrollListener.onScrollChanged(h5Url, t, oldt, buttonBeans);
            }
        }
        // 通知小程序页面滚动生命周期
        MiniAppPageLifeCycle.PAGE_SCROLL.requestMiniAppPageMethod(this);
    }

    @Override
    public void registerHandler(String handlerName, IBridgehandler handler, IBridgehandler javascriptOpporunityHandler) {
        // A null handler is ignored, but the quick JS handler is stored even when null;
        // registering a name again replaces both entries.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
            mQuickJsHandlers.put(handlerName, javascriptOpporunityHandler);
        }
    }


    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }


    @Override
    public void setCurrentPageHandlers(Map<String, IBridgehandler> currentPageHandlers) {
        // Merges into the existing map instead of replacing it, so clearCurrentPageHandlers is
        // needed to drop earlier entries.
        this.currentPageHandlers.putAll(currentPageHandlers);
    }

    /**
     * 禁止 BridgeWebView 滚动
     */
    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    @Override
    public void setError(boolean error) {
        LogUtils.d(String.valueOf(error));
        webViewResult.setSuccess(!error);
        webViewResult.setError(error);
    }

    public void setOnScrollChangeListener(PageScrollListener pageScrollListener, List<ButtonBean> buttonBeans) {
        this.pageScrollListener = pageScrollListener;
        this.buttonBeans = buttonBeans;
    }


    public void setScrollMonitor(boolean scrollMonitor) {
        this.scrollMonitor = scrollMonitor;
    }


    @Override
    public void setSuccess(boolean success) {
        webViewResult.setSuccess(success);
        webViewResult.setError(!success);
    }


    public void setWebSettings(WebSettings webSettings) {

        if (webSettings == null) {
            return;
        }
        // A null settings object leaves the view unchanged; otherwise BridgeUtil.build applies it.
        BridgeUtil.build(this, webSettings);
    }


    @Override
    public void unRegisterHandler(final String handlerName) {
        // An empty name is ignored; otherwise the name is removed from all three handler maps.
        if (StringUtils.isNotEmpty(handlerName)) {
            messageHandlers.remove(handlerName);
            currentPageHandlers.remove(handlerName);
            mQuickJsHandlers.remove(handlerName);
        }
    }
}
