/*
 * Hosts web pages in an X5 web view and routes page bridge calls to native handlers registered by
 * name. init sets up the browser settings, appends an app-specific user-agent suffix and installs
 * a long-press handler that can save the pressed image to the gallery. handlderMessage checks the
 * current URL against the host white list, then looks up a handler by the message's host and
 * reports each failure back through BridgeUtil.jsCallBack with a status code. Page lifecycle and
 * activity result events go to every registered handler that implements the matching listener
 * interface. registerHandler and unRegisterHandler update the handler maps together under one
 * handler name.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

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
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.ImageLoaderUtils;
import com.calsalia.app.maia.webkit.util.PicCompressUtils;
import com.tencent.smtt.sdk.WebView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BridgeX5WebView extends WebView implements IMaiaWebView {
    public Context context;
    /**
     * Holds the success and error flags; setError and setSuccess always write both, so they stay
     * opposite.
     */
    public WebViewResult webViewResult = WebViewResult.create();
    /**
     * Weak so the view does not keep its parent Activity or Fragment alive; the wildcard type lets
     * either connectParent overload store into it.
     */
    public WeakReference<?> reference;
    public boolean disableScroll; //禁用滑动

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    /**
     * Every constructor ends in init, so each view gets the same settings, user agent and
     * listeners however it is inflated.
     */
    public BridgeX5WebView(Context context) {
        super(context);
        init(context);
    }

    public BridgeX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BridgeX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        //debug调试
        BridgeUtil.setWebContentsDebuggingEnabled(this);
        //自适应屏幕
        BridgeUtil.setLayoutAlgorithm(this);
        com.tencent.smtt.sdk.WebSettings settings = getSettings();
        // File access is turned off here, and universal access from file URLs is turned off
        // further down.
        settings.setAllowFileAccess(false);
        //设置表单数据自动保存到本地
        settings.setSaveFormData(true);
        //不保存密码
        settings.setSavePassword(false);
        //开启应用缓存
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        //支持手势缩放
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true); //支持缩放，默认为true,是下面那个的前提
        settings.setBuiltInZoomControls(true); //设置内置缩放工具
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setDomStorageEnabled(true);
        //解决图片不显示问题
        settings.setBlockNetworkImage(false);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //图片自动加载
        settings.setLoadsImagesAutomatically(true);
        //解决html5媒体无人为操作无法自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setGeolocationEnabled(true);
        setVerticalScrollbarOverlay(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //UA设置
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            StringBuilder ua = new StringBuilder();
            ua.append("&MAIAWebKit_android_");
            ua.append(pi.packageName);
            ua.append("_");
            ua.append(pi.versionName);
            ua.append("_");
            ua.append(pi.versionCode);
            // Values 1, 2 and 3 pick a tag; 0, negatives and any other value fall through to
            // "_Default_".
            int paramSpecificLogo = BundleHandlerContainer.getInstance().getParamSpecificLogo();
            if (paramSpecificLogo==1){
                ua.append("_FloatWindow_").append("3.1.4.1");
            }else if (paramSpecificLogo==2){
                ua.append("_NewUI_").append("3.1.4.1");
            }else if (paramSpecificLogo ==3){
                ua.append("_MiniApp_").append("3.1.4.1");
            }else{
                ua.append("_Default_").append("3.1.4.1");
            }
            addUserAgentString(ua.toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }

        //解决https不能访问http的图片，变灰色的问题。
        BridgeUtil.setMixedContentMode(this);
        //跨域Cookie问题
        BridgeUtil.setAcceptThirdPartyCookies(this);
        // Only logs whether the X5 extension is present; nothing else here depends on the result.
        if (getX5WebViewExtension()!= null) {
            LogUtils.i("X5内核已成功加载");
        } else {
            LogUtils.i("X5内核未成功加载");
        }

        //长按保存图片
        setOnLongClickListener(v -> {
            if (context instanceof FragmentActivity) {
                if (isNeedSavePicture()){
                    showSavePictureDialog((FragmentActivity) context);
                    return true;
                }
            }
            //是否拷贝
            return !BridgeManager.getInstance().getWebKitConfig().isLongClickCopy;
        });

        setWebChromeClientExtension(new X5WebChromeClientExtension((FragmentActivity)getContext()));
    }


    /**
     * Checks the config switch before the hit test, so no hit test is done when saving is
     * disabled; plain images and images inside links both count.
     */
    private boolean isNeedSavePicture() {
        boolean longClickSavePicture = BridgeManager.getInstance().getWebKitConfig().isLongClickSavePicture;
        if (!longClickSavePicture) return false;

        WebView.HitTestResult result = getHitTestResult();
        return result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
    }

    /**
     * An empty URL only shows a toast. Otherwise both storage permissions are requested and
     * RxPermissions emits true only when all of them are granted, which leads to the download; any
     * denial shows the no-permission toast.
     */
    private void checkPermission(FragmentActivity activity, String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            ToastUtils.show(activity, "图片获取失败");
            return;
        }

        LogUtils.d("checkPermission: " + new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
            if (Boolean.TRUE.equals(aBoolean)) {
                saveImage2Galler(activity, picUrl);
            } else {
                ToastUtils.show(activity, R.string.maia_webkit_no_permission_to_write);
            }
        }));
    }


    /**
     * Every save goes through the permission check first.
     */
    private void save(FragmentActivity context, String picUrl) {
        checkPermission(context, picUrl);
    }

    /**
     * The bitmap is fetched through ImageLoaderUtils with a CustomTarget and written to the
     * gallery once it is ready.
     */
    private void saveImage2Galler(final Activity context, String mImgUrl) {
        ImageLoaderUtils.getInstance(context).getBitmap(mImgUrl, new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                PicCompressUtils.saveBmp2GalleryUnRecycle(context, resource);
            }

            // Nothing is held from the loaded bitmap, so there is nothing to release when the load
            // is cleared.
            @Override
            public void onLoadCleared(@Nullable Drawable errorDrawable) {
            }
        });
    }

    /**
     * The image URL is read from the hit-test extra when Confirm is tapped, not when the dialog
     * opens.
     */
    private void showSavePictureDialog(final FragmentActivity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("保存图片到本地");
        builder.setPositiveButton("确认", (dialog, which) -> {
            String picUrl = getHitTestResult().getExtra();
            save(context, picUrl);
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
        });
        builder.create().show();
    }


    /**
     * Factory for hosted pages: if the router supplies an APMService, the new view is registered
     * with it and the service's JS setup runs; otherwise a plain view is returned.
     */
    public static BridgeX5WebView create(FragmentActivity context) {
        BridgeX5WebView webView = new BridgeX5WebView(context);
        APMService service = RouteProvider.getInstance().getService(APMService.class);
        if (service != null) {
            service.addWebViewBridge(webView);
            service.initJSOpportunity();
        }
        return webView;
    }

    /**
     * Messages are keyed by message ID, so a second message with the same ID replaces the first.
     */
    public void addMesage(Message message) {
        this.map.put(message.getMessageID(), message);
    }

    /**
     * Empty input is ignored. The suffix is appended after a space to the existing user agent, or
     * becomes the whole user agent if the existing one is empty.
     */
    public void addUserAgentString(String ua) {
        if (StringUtils.isEmpty(ua)) return;

        String webUserAgent = getSettings().getUserAgentString();
        if (TextUtils.isEmpty(webUserAgent)) {
            getSettings().setUserAgentString(ua);
        } else {
            getSettings().setUserAgentString(webUserAgent + " " + ua);
        }
    }

    /**
     * Passes the current URL with the message to the global callback; if none is set, the message
     * is dropped without error.
     */
    public void callbackMessage(Message message) {
        IMessageCallback messageCallback = BundleHandlerContainer.getInstance().getMessageCallback();
        if (messageCallback != null) {
            messageCallback.callback(this,getUrl(), message);
        }
    }

    @Override
    public void clearCurrentPageHandlers() {
        this.currentPageHandlers.clear();
    }

    /**
     * Each connectParent call replaces the previous reference, so the last parent connected wins.
     */
    public void connectParent(Activity activity) {
        this.reference = new WeakReference<Activity>(activity);
    }

    public void connectParent(Fragment fragment) {
        this.reference = new WeakReference<Fragment>(fragment);
    }

    @Override
    public Map<String, IBridgehandler> getCurrentPageHandlers() {
        return currentPageHandlers;
    }

    public Map<String, IBridgehandler> getMessageHandlers() {
        return this.messageHandlers;
    }

    /**
     * map holds messages by ID; messageHandlers is keyed by host name and used for dispatch;
     * mQuickJsHandlers shares those keys and is filled and emptied alongside it.
     */
    public Map<String, Message> map = new ArrayMap<String, Message>();
    public Map<String, IBridgehandler> currentPageHandlers = new ArrayMap<>();
    public Map<String, IBridgehandler> messageHandlers = new ArrayMap<>();

    public Map<String, IBridgehandler> mQuickJsHandlers = new ArrayMap<>();
    @Override
    public Map<String, IBridgehandler> getQuickJsHandlers() {
        return mQuickJsHandlers;
    }

    public void handlderMessage(Message message) {
        LogUtils.d(message.toString() + "|" + getUrl());
        // The message's host doubles as the key into messageHandlers.
        String host = message.getHost();
        /* jsbridge 域名限制 begin */
        if (HostWhiteListProvider.getInstance().isEnable()) {
            // When the white list is on and the current URL is not in it, an error page message
            // with an empty PageInfo is posted, the caller gets REQUEST_PARAM_FAIL, and no handler
            // runs.
            if (!HostWhiteListProvider.getInstance().has(this.getUrl())) {
                LogUtils.w("域名无访问jsbridge权限|" + this.getUrl());
                EventBusUtils.postDelayed(PageMessage.create(IPageListener.PageInfo.empty(), PageMessage.Type.error, PageMessage.ErrorType.noAccess));
                BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_PARAM_FAIL,message.isInvokeFromQuickJs());
                return;
            }
        }
        /* jsbridge 域名限制 end */
        IBridgehandler bridgehandler = messageHandlers.get(host);
        // A handler that returns false is reported as REQUEST_NO_METHOD, and a missing handler as
        // REQUEST_NO_PLUGIN; each reply passes isInvokeFromQuickJs so it goes back to the side
        // that made the call.
        if (bridgehandler != null) {
            LogUtils.d("执行WebPlugin|" + message.toString());
            boolean result = bridgehandler.handler(message);
            if (!result) {
                LogUtils.d("不支持此方法|" + message.toString());
                BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_METHOD,message.isInvokeFromQuickJs());
            }
        } else {
            BridgeUtil.jsCallBack(this, message, NavigationStatus.HostWhite.REQUEST_NO_PLUGIN,message.isInvokeFromQuickJs());
            LogUtils.d("不支持WebPlugin|" + message.toString());
        }
    }

    /**
     * Each handler that implements IPageListener receives the event once, matched by type; null
     * entries are skipped, and a type outside the six cases reaches no listener.
     */
    public void handlderPageMessage(PageMessage message) {
        Set<Entry<String, IBridgehandler>> entries = messageHandlers.entrySet();
        Iterator<Entry<String, IBridgehandler>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler value = next.getValue();
            if (value == null) continue;
            if (value instanceof IPageListener) {
                LogUtils.d(com.alibaba.fastjson.JSON.toJSONString(message));
                switch (message.getType()) {
                    case start:
                        ((IPageListener) value).onPageStarted(this, message);
                        break;
                    case url:
                        ((IPageListener) value).onPageUrl(this, message);
                        break;
                    case progress:
                        ((IPageListener) value).onPageProgress(this, message);
                        break;
                    case timer:
                        ((IPageListener) value).onPageTimer(this, message);
                        break;
                    case finished:
                        ((IPageListener) value).onPageFinished(this, message);
                        break;
                    case error:
                        ((IPageListener) value).onPageError(this, message);
                        break;
                }
            }
        }
    }

    /**
     * Every IResultListener gets the same result message; the request code is only logged here,
     * and each listener has to check it.
     */
    public void handlderResultMessage(ResultMessage message) {
        LogUtils.d(String.valueOf(message.getRequestCode()));
        Set<Entry<String, IBridgehandler>> entries = messageHandlers.entrySet();
        Iterator<Entry<String, IBridgehandler>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<String, IBridgehandler> next = iterator.next();
            IBridgehandler value = next.getValue();
            if (value == null) continue;
            if (value instanceof IResultListener) {
                LogUtils.d(message.getRequestCode() + "|" + message.toString());
                ((IResultListener) value).onResult(message);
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
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(BridgeUtil.reWriteUrl(url), additionalHttpHeaders);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /**
         * 禁用滑动时拦截移动事件
         */
        if (disableScroll) {
            // With scrolling disabled, move events are intercepted and every other action returns
            // false without consulting the superclass, so taps still pass through.
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * These fields take effect only when setScrollMonitor(true) has been called and a listener has
     * been set with setOnScrollChangeListener.
     */
    public PageScrollListener pageScrollListener;
    public boolean scrollMonitor;
    public List<ButtonBean> buttonBeans;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollMonitor && pageScrollListener != null) {
            // Content height is unscaled, so it is multiplied by the scale. E.g. height 1000 at
            // scale 2.0 gives 2000; with view height 800 and scrollY 1200 the visible bottom is
            // also 2000, within 1 pixel, so it counts as the bottom.
            float ww = this.getContentHeight(); //WebView内容的原始高度
            float webHeight = ww * this.getScale(); // WebView内容的高度
            int height = getHeight();

            float wvh = this.getScrollY() + height; //WebView可视区域底部位置
            String url = this.getUrl();
            // The bottom is checked before the top, so content that fits the view exactly, with
            // scrollY 0, is reported as the bottom. Only plain scroll changes receive buttonBeans;
            // top and bottom callbacks get null.
            if (Math.abs(webHeight - wvh) < 1) {//当滚动到底部
                pageScrollListener.onPageBottom(url, t, oldt, null);
            } else if (this.getScrollY() == 0) { //当滚动到头部
                pageScrollListener.onPageTop(url, t, oldt, null);
            } else {
                pageScrollListener.onScrollChanged(url, t, oldt, buttonBeans);
            }
        }

        /** 通知小程序页面滚动生命周期 */
        MiniAppPageLifeCycle.PAGE_SCROLL.requestMiniAppPageMethod(BridgeX5WebView.this);
    }

    @Override
    public void registerHandler(String handlerName, IBridgehandler bridgehandler,IBridgehandler quickJsbridgehandler) {
        // A null main handler means nothing is stored, not even the QuickJS one; a null QuickJS
        // handler is stored as given. Reusing a name replaces the earlier entries.
        if (bridgehandler != null) {
            this.messageHandlers.put(handlerName, bridgehandler);
            /*注册对应的quickjs*/
            this.mQuickJsHandlers.put(handlerName,quickJsbridgehandler);
        }
    }

    public String appKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Merges into the current map rather than replacing it, and entries with the same key are
     * overwritten; call clearCurrentPageHandlers first to replace the whole set.
     */
    @Override
    public void setCurrentPageHandlers(Map<String, IBridgehandler> currentPageHandlers) {
        this.currentPageHandlers.putAll(currentPageHandlers);
    }

    @Override
    public void setError(boolean error) {
        LogUtils.d(String.valueOf(error));
        this.webViewResult.setSuccess(!error);
        this.webViewResult.setError(error);
    }

    /**
     * Unlike View's listener setter, this stores a listener and button list but does not turn
     * monitoring on.
     */
    public void setOnScrollChangeListener(final PageScrollListener listener, List<ButtonBean> buttons) {
        this.pageScrollListener = listener;
        buttonBeans = buttons;
    }

    public void setScrollMonitor(boolean scrollMonitor) {
        this.scrollMonitor = scrollMonitor;
    }

    @Override
    public void setSuccess(boolean success) {
        this.webViewResult.setSuccess(success);
        this.webViewResult.setError(!success);
    }

    /**
     * A null settings object leaves the current configuration untouched.
     */
    public void setWebSettings(WebSettings webSettings) {
        if (webSettings == null) {
            return;
        }
        BridgeUtil.build(this, webSettings);
    }

    @Override
    public void unRegisterHandler(String handlerName) {
        // Removes the name from all three handler maps at once; an empty name is a no-op.
        if (StringUtils.isNotEmpty(handlerName)) {
            messageHandlers.remove(handlerName);
            currentPageHandlers.remove(handlerName);
            mQuickJsHandlers.remove(handlerName);
        }
    }

    /**
     * The view itself is the View handed to callers that use the interface.
     */
    @Override
    public View getWebView() {
        return this;
    }
}
