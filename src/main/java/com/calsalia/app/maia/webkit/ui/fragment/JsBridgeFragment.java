package com.calsalia.app.maia.webkit.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.WebTitleButtonType;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.base.entity.IFastAppCallback;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IMaiaWebViewClient;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.entity.JsMessage;
import com.calsalia.app.maia.base.entity.JsMessageWhenPageFinish;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.entity.VideoPlayCallback;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BridgeX5WebChromeClient;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.BridgeX5WebViewClient;
import com.calsalia.app.maia.webkit.ICreateConfigViewCallback;
import com.calsalia.app.maia.webkit.ICreateViewCallback;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.PageTitleClickListener;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.WebPageClosedListener;
import com.calsalia.app.maia.webkit.callback.IBroswerCallBack;
import com.calsalia.app.maia.webkit.callback.IMiniAppCallBack;
import com.calsalia.app.maia.webkit.callback.INavBarCallBack;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.callback.IUploadCallBack;
import com.calsalia.app.maia.webkit.common.BridgeClientProvider;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.KeyBoardListener;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider.DetectInterceptAdapter;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.download.BrowserDownListener;
import com.calsalia.app.maia.webkit.download.BrowserDownX5Listener;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.calsalia.app.maia.webkit.floatwindow.bottom.FloatWindowBottomDialog;
import com.calsalia.app.maia.webkit.floatwindow.bridge.FloatWindowHandler;
import com.calsalia.app.maia.webkit.floatwindow.bridge.IFloatWindowCallBack;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.handler.AudioHandler;
import com.calsalia.app.maia.webkit.handler.BrowserHandler;
import com.calsalia.app.maia.webkit.handler.BundleHandler;
import com.calsalia.app.maia.webkit.handler.CacheHandler;
import com.calsalia.app.maia.webkit.handler.DeviceHandler;
import com.calsalia.app.maia.webkit.handler.DownloadHandler;
import com.calsalia.app.maia.webkit.handler.FaceHandler;
import com.calsalia.app.maia.webkit.handler.FastAppHandler;
import com.calsalia.app.maia.webkit.handler.LoginHandler;
import com.calsalia.app.maia.webkit.handler.MapHandler;
import com.calsalia.app.maia.webkit.handler.MediaHandler;
import com.calsalia.app.maia.webkit.handler.MessageHandler;
import com.calsalia.app.maia.webkit.handler.NFCHandler;
import com.calsalia.app.maia.webkit.handler.NavBarHandler;
import com.calsalia.app.maia.webkit.handler.NavigationHandler;
import com.calsalia.app.maia.webkit.handler.NetWorkHandler;
import com.calsalia.app.maia.webkit.handler.OpenFileHandler;
import com.calsalia.app.maia.webkit.handler.ResourceHandler;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.handler.VideoHandler;
import com.calsalia.app.maia.webkit.handler.WechatHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppInteractionHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppLoginInfoHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppRouterHandler;
import com.calsalia.app.maia.webkit.handler.miniapp.MiniAppStorageHandler;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppPageLifeCycle;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCache;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineCheckVersionCallback;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineProvider.DownloadProgressListener;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineProvider.LoadWatcher;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineUtils;
import com.calsalia.app.maia.webkit.type.PageCellTitleType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.EventBusUtils;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.actionbar.ActionBarButton;
import com.calsalia.app.maia.webkit.view.actionbar.MiniAppCustomActionBar;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBarContainer;
import com.calsalia.app.maia.webkit.view.dialog.DialogWithHintBuilder;
import com.calsalia.app.maia.webkit.view.dialog.holder.OnItemClickListener;
import com.calsalia.app.maia.webkit.view.indicator.AnimProgressIndicatorView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 承载 JsBridge WebView 的 Fragment, 负责状态栏、标题栏、进度条、WebView 加载以及 js 交互等处理
 */
public class JsBridgeFragment extends BaseFragment implements INavBarCallBack, IBroswerCallBack,
        INavigationListener, IPageProgress, IFastAppCallback, IMiniAppCallBack {

    /**
     * Request code passed to JsBridgeService.openPage in jumpToWeb. When the opened page finishes
     * with RESULT_OK, onActivityResult runs its "js" extra in this page's web view; that page
     * stored the script through setJsResult.
     */
    public static final int JS_FOR_RESULT = 1500; // 打开新页面后的回调
    /**
     * Login result code. onActivityResult runs the "login_js_callback" extra only on RESULT_OK and
     * ignores every other result code.
     */
    public static final int JS_FOR_LOGIN_RESULT = 1501; // 登录回调
    /**
     * Photo and file picks are not handled by the web view here. On RESULT_OK the result Intent
     * goes to whatever IUploadCallBack is registered under the "upload" key in
     * BundleHandlerContainer.
     */
    public static final int REQUEST_CODE_PHOTO = 1502; // 图片选择回调
    public static final int REQUEST_CODE_FILE = 1503; // 文件选择回调

    /**
     * Matched against the button action in the title button listener; a "reload" action first runs
     * its script and then reloads url.
     */
    public static final String RELOAD = "reload";
    /**
     * Called in the page on every title tap while titleMode is 1, after any PageTitleClickListener
     * has been notified.
     */
    public static final String TITLE_CLICK_JS_CALLBACK = "mawkClickTitle()"; // 标题点击回调
    /**
     * Local tip pages. Index 0 is loaded when NetUtils.isLoadErrorPage says the URL cannot be
     * loaded now. Index 1 is loaded for an invalid mini-app path, an offline package with no file,
     * or a mini-app load error. onPageFinished treats any finished load of exactly these URLs as
     * an error, so they are never marked as success.
     */
    public static final String[] TIPS_PAGE_URL = {
            "file:///android_asset/lose.html",
            "file:///android_asset/404.html",
    };

    /**
     * url: 页面地址
     * path: 小程序页面路径, 只有miniApp才生效
     * customStatusBar: 是否自定义状态栏
     * titleBarType: 标题栏类型, 默认0
     * mode: 窗口模式; 0: 默认; 1: 隐藏标题栏; 2: 显示标题栏且内容顶部不留间距
     * titleMode: 标题栏点击样式, 0:默认; 1:下拉箭头
     * strTitle: 标题栏内容
     * strTitleBarBackText: 标题栏返回按钮的文字
     * mIsShowTitleBarBackText: 标题栏返回按钮的文字是否显示
     * optionDialogTitle: dialog 标题栏内容
     * optionDialogIcon: dialog 标题图标
     * miniAppName: 小程序名称
     * miniAppIcon: 小程序icon
     * miniAppVersionType: 小程序版本
     * isCusCors: 是否自定义跨域处理
     * statusBarColor: 自定义的statusBar颜色
     * titleBarStyle: 预设的标题栏样式
     * statusBarLightMode: 状态栏是否为浅色模式
     * mWebStackPosition: 当前webkit 在栈中的位置
     * showPageLoading: true, 显示loading界面, false, 不显示loading界面
     * closeVisibleMode: 1: 关闭按钮始终显示
     * scrollMonitor: 启用滑动监听
     * isFastAppEntry: 当前是否是离线包的入口
     * isShowProgressView: 显示下载离线包进度条
     * isUseX5Webkit: 是否使用X5内核
     * isUseX5FileBrowse: file文件打开是否使用X5内核
     * isFileScheme: 是否使用file协议调用离线包
     * isForceUseCache: 强制启用离线缓存
     * mLaunchFromAssignPath : 标识当前启动是从指定的path中启动
     */
    public String url, mPath;
    /**
     * strTitle is the fixed title from the "titleText" argument; onPageStarted applies it again on
     * every start, but only when htmlTitle is not 1. strTitleBarBackText is forwarded by jumpToWeb
     * and defaults to "返回" in initEasyTitleBar.
     */
    public String strTitle, strTitleBarBackText;
    /**
     * Last title reported by onReceivedTitle. onPageFinished applies it again through
     * setHtmlTitle, so with htmlTitle 1 the page's own title is restored when loading ends.
     */
    public String strReceivedTitle;

    /**
     * Shown in the more-options dialog for mini apps; when empty, clickOptionView falls back to
     * cached values looked up by appkey.
     */
    public String miniAppName, miniAppIcon;
    /**
     * Used by the options dialog instead of miniAppName and miniAppIcon on pages that are not mini
     * apps; both default to "" in param().
     */
    public String optionDialogTitle, optionDialogIcon;
    /**
     * Query of the mini-app page, read from "miniapp_query". It may be null, and
     * setMiniAppArgument replaces null with an empty map.
     */
    public HashMap<String, String> mQuery;
    /**
     * Used only by mini apps with the custom-style flag. initMiniAppCustomStyle and
     * initEasyTitleBar each show one of customTitleBar and titleBar and hide the other.
     */
    public MiniAppCustomActionBar customTitleBar;
    /**
     * Passed to BridgeUtil.setRequestedOrientation by initOrientation. The initializer value holds
     * only until param() reads "orientation", whose default comes from the webkit config.
     */
    public int orientation = 1;
    /**
     * These ints are resource ids, not colour values. statusBarColor goes to StatusBarColor,
     * indicatorColor is resolved as a drawable in onInflated, and backRes is a mipmap id.
     * initEasyTitleBar may overwrite backRes and indicatorColor according to titleBarStyle.
     */
    public int statusBarColor, indicatorColor, backRes;
    public boolean statusBarLightMode;
    /**
     * mode selects the title bar layout in initTitleBar: 0 default, 1 hidden, 2 shown without
     * content padding. titleMode 1 turns on the title drop-down drawable and click handling in
     * setTitleMode. closeVisibleMode 1 keeps the close button visible at all times.
     */
    public int textColor, titleBarBackgroundColor, mode, titleMode, closeVisibleMode,
            miniAppVersionType;
    /**
     * With 1, titles reported by the page replace the title bar text through setHtmlTitle. Any
     * other value keeps strTitle, which onPageStarted applies again on every load.
     */
    public int htmlTitle;
    /**
     * titleBarType is passed to WebkitType.createActionBar and also selects statistics source "3"
     * when it is 1 on a page that is neither a float window nor a mini app. titleBarStyle picks a
     * preset colour set in initEasyTitleBar.
     */
    public int titleBarType, titleBarStyle;
    public boolean customStatusBar;
    /**
     * Drawable name shown to the right of the title when titleMode is 1; with an empty name,
     * setTitleMode picks a default by webkit type.
     */
    public String titleBarRightDrawable;
    public boolean dealHttpError;
    /**
     * Key used by handlers, offline versions and statistics. When the argument is empty,
     * onInflated derives it from url.
     */
    public String appkey;
    /**
     * startCountDown and paramExtend are only placed in the WebLoadInfo tag in onInflated and
     * forwarded by jumpToWeb.
     */
    public long startCountDown;
    public String paramExtend;
    /**
     * Extra headers sent with every loadUrl call that accepts headers. Tip pages and doReload load
     * without them. The map is replaced only when "param_header" holds a Map.
     */
    public Map<String, String> header = Collections.emptyMap(); // 自定义头部
    /**
     * All three are read from argument ordinals in param(). A mWebkitType of MINI_APP switches
     * many branches in this class to mini-app behaviour.
     */
    public WebkitType mWebkitType = WebkitType.DEFAULT;
    public PageCellType mPageCellType = PageCellType.ENTRY_PAG;
    public PageCellTitleType mPageCellTitleType = PageCellTitleType.ENTRY_PAG;
    /**
     * Selects the custom mini-app action bar in onInflated, and only when mWebkitType is MINI_APP.
     */
    public boolean mIsMiniAppCustomStyle;
    /**
     * Shows the go-home button on both kinds of title bar. jumpToWeb copies it forward, and a
     * redirect from the index path sets it for the new page.
     */
    public boolean mIsMiniAppRedirectPage;
    /**
     * Starts as true, but param() overwrites it with the "is_float_window" argument, which
     * defaults to false; it stays true only if param() returns before reading arguments. In float
     * mode the right title buttons are forced to more and close, and the float-window bridge calls
     * are allowed.
     */
    public boolean isFloatWindow = true;  // 是否是浮窗模式
    /**
     * Current page configuration from JsBridgeStackManager, read only in float mode. It supplies
     * the dialog title and the stack size that onBackPressed checks.
     */
    public WebFloatBean webFloatBean;
    /**
     * Set by showLoading at every load start; onPageFinished subtracts it to report the load time.
     */
    public long loadStartTime;
    /**
     * Progress bar for offline package downloads. It is shown and hidden only while the fragment
     * is added and isShowProgressView is true.
     */
    public RelativeLayout mLoadingView;
    /**
     * Path of the page that opened this one. jumpToWeb passes getPath() as the new page's source,
     * and onShow can replace it.
     */
    public String mPageFromSource; // 页面来源
    /**
     * Together with ENTRY_PAG, decides whether a load success or failure counts as the mini-app
     * launch result.
     */
    public boolean mLaunchFromAssignPath; // 标识页面是否是从指定 path 下启动

    /**
     * After setButtons runs, holds the four title buttons in the order left first, left second,
     * right first, right second; entries may be null. The same list object is given to the scroll
     * listener in onInflated, so it is cleared and refilled rather than replaced.
     */
    public List<ButtonBean> buttonBeans = new ArrayList<>();
    /**
     * Business buttons that the page sets through configCustom on the floatWindow channel. They
     * appear in the bottom float dialog, and tapping one runs its js.
     */
    public List<WebBottomButtonBean> customBeans = new ArrayList<>();
    /**
     * Platform buttons for the current float window id, refilled in param(). Tapping one calls the
     * bean's own callback with the current URL.
     */
    public List<WebBottomButtonBean> systemBeans = new ArrayList<>();

    /**
     * Created once in onInflated by getMaiaWebView and kept for the fragment's life. onPageStarted
     * and onPageFinished use it directly, since they run only after onInflated has created it.
     */
    public IMaiaWebView mWebView;
    public WebActionBarContainer titleBar;
    /**
     * The client pair is chosen by isUseX5Webkit. onInflated casts each client to the concrete
     * type that matches the view and only logs when the type does not match.
     */
    public IMaiaWebViewClient mWebViewClient;
    public IMaiaWebChromeClient mWebChromeClient;
    /**
     * mPageErrorView is a wrapper placed above the web view; showPageError swaps either
     * mNetErrorView or mServiceErrorView into it. The layout params of mRooContainer are reused
     * for every child added to mWebViewContainer.
     */
    public ViewGroup mWebViewContainer, mRooContainer, mPageErrorView;
    public AnimProgressIndicatorView mIndicatorView;
    public View mPageLoadingView, mNetErrorView, mServiceErrorView;
    /**
     * Index of the opener in the PageManager stack, or -1 when unknown. Config view callbacks
     * receive the PageManager index minus this value minus 1; for example, index 4 with position 2
     * gives 1.
     */
    public int mWebStackPosition;  // 当前webView 在栈中的位置, 默认 -1
    /**
     * When true, the config view callbacks receive -1 instead of a stack offset; jumpToWeb sets it
     * to false for the pages it opens.
     */
    public boolean mIsNativeStartWeb;  // JsBridgeActivity 是使用原生方式打开的(true)或动态打开的(false)，默认为true

    /**
     * Passed to both web view types through setScrollMonitor. jumpToWeb forwards the value its
     * caller gives rather than this field.
     */
    public boolean scrollMonitor;
    /**
     * Menu entries from setOptionItemModels. clickOptionView replaces a null or empty list with a
     * new empty list before showing the dialog.
     */
    public List<MoreOptionsItemModel> optionItemModels; // 菜单栏

    /**
     * When false, initEasyTitleBar gives the back button an empty title, which hides the back
     * text; the default comes from the webkit config.
     */
    public boolean mIsShowTitleBarBackText;
    /**
     * hideLoading clears showPageLoading once the loading view has been hidden, so the full-page
     * loading view appears only for the first load; a config loading view forces it to true.
     * showIndicator controls the thin progress indicator for every load.
     */
    public boolean showPageLoading, showIndicator, isShowConfigView, isShowProgressView;
    /**
     * All four come from arguments with config defaults. isUseX5Webkit decides the web view class
     * and the clients, so it must be read before getMaiaWebView runs.
     */
    public boolean isUseX5FileBrowse, isUseX5Webkit, isCusCors, isFastAppEntry;
    /**
     * When true, an offline URL is loaded directly as a file URI, skipping the version checks in
     * doLoadFastApp.
     */
    public boolean isFileScheme;
    /**
     * When true, isForceUseCache loads from the stored or built-in package and never downloads.
     */
    public boolean isForceUseCache;
    /**
     * Gates the failure and load-time statistics and the lifecycle onLoad script. Only
     * onPageFinished on a page that is not a mini app clears it.
     */
    public boolean mIsFirstLoad = true; // 页面是否是第一次加载的
    public boolean isInjectLoginJs;
    /**
     * Passed to the chrome client's setInputPager.
     */
    public boolean mIsInputShowAudio = true; // 默认显示语音入口

    /**
     * Used by onInflated when indicatorColor is -1.
     */
    public int defaultIndicatorColor = R.color.maia_webkit_colorDark;

    /**
     * Gates WebkitSharp.maiaFAppRun in doLoad and the single startWriteEvent call. Only the first
     * onPageFinished clears it.
     */
    public boolean isFirstPageLoad = true; // 页面是否是第一次加载

    /**
     * Kept in fields, unlike most handlers, because onActivityResult gives every result to
     * resourceHandler and mediaHandler first. Both are null until registerWebViewHandler runs.
     */
    public ResourceHandler resourceHandler;
    public MediaHandler mediaHandler;
    public NavigationHandler navigationHandler;
    /**
     * Taken from BundleHandlerContainer and cleared there in onInflated, so only this page
     * receives it; it is called once in onDestroy.
     */
    public WebPageClosedListener mPageClosedListener;
    /**
     * Its ordinal picks the default left button in initEasyTitleBar. param() replaces it from
     * "title_bar_button_type" only when that key is present.
     */
    public WebTitleButtonType webTitleButtonType = WebTitleButtonType.backclose; // 顶部按钮类型, 默认是backclose
    /**
     * mPageProgressListener stays in the container and is shared by all pages.
     * mCurrentPageProgressListener is cleared from the container after it is read, so only the
     * page built next gets it. Every page event goes to both, the current-page listener first.
     */
    public IPageProgress mPageProgressListener;
    public IPageProgress mCurrentPageProgressListener;
    /**
     * While true, doBack and doClose only call BridgeUtil.JS_CALLBACK_LOCK_BACK in the page and
     * leave navigation to it; set through lockBack.
     */
    public boolean isLockBack;

    @Override
    public int getLayoutResId() {
        return R.layout.maia_webkit_layout_fragment;
    }

    @Override
    public int getMode(Message message) {
        return mode;
    }

    public IMaiaWebView getWebView() {
        return mWebView;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return mPath;
    }

    public String getSourcePath() {
        return mPageFromSource;
    }

    public void setSourcePath(String sourcePath) {
        this.mPageFromSource = sourcePath;
    }

    /**
     * Hands the page path and query to a hosting BaseMiniAppActivity, but only for mini-app pages
     * whose path is not a tab path; any other host activity is skipped. It needs appkey, mPath,
     * mQuery and mWebkitType already filled, so param() calls it last.
     */
    private void setMiniAppArgument() {
        if (isMiniApp() && !MiniAppConfigCenter.isSwitchTabPath(appkey, getPath())) {
            MiniAppArgument argument = new MiniAppArgument();
            argument.path = getPath();
            argument.query = mQuery == null ? new HashMap<>() : mQuery;

            Activity activity = getActivity();
            if (activity instanceof BaseMiniAppActivity) {
                ((BaseMiniAppActivity) activity).setMiniAppArgument(argument);
            }
        }
    }

    /**
     * Builds a new view on each call, X5 or system according to isUseX5Webkit; onInflated calls it
     * once, after param() has set that flag.
     */
    public IMaiaWebView getMaiaWebView() {
        IMaiaWebView webView;
        if (isUseX5Webkit) {
            webView = BridgeX5WebView.create(mActivity);
        } else {
            webView = BridgeWebView.create(mActivity);
        }
        return webView;
    }

    /*
     * 读取页面参数
     */
    private void param() {
        // Reads the fragment arguments, not the intent; the intent check only requires an attached
        // activity that has an intent. Called from onInflated, and from onNewIntent after the
        // arguments have been replaced.
        if (mActivity != null && mActivity.getIntent() != null) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }

            // Enum values are stored as ordinals, so the writer, such as jumpToWeb, and this
            // reader must use the same enum order; an ordinal out of range throws
            // ArrayIndexOutOfBoundsException.
            mWebkitType = WebkitType.values()[bundle.getInt("webkit_type", WebkitType.DEFAULT.ordinal())];
            mPageCellType = PageCellType.values()[bundle.getInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal())];
            mPageCellTitleType = PageCellTitleType.values()[bundle.getInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal())];
            mIsMiniAppCustomStyle = bundle.getBoolean("is_mini_app_custom_style", false);
            mIsMiniAppRedirectPage = bundle.getBoolean("is_mini_app_redirect_page", false);

            miniAppName = bundle.getString("mini_app_name");
            miniAppIcon = bundle.getString("mini_app_icon");
            miniAppVersionType = bundle.getInt("mini_app_version_type", 0);

            optionDialogTitle = bundle.getString("option_dialog_title", "");
            optionDialogIcon = bundle.getString("option_dialog_icon", "");
            strTitle = bundle.getString("titleText");
            strTitleBarBackText = bundle.getString("titleBarBackText");
            mIsShowTitleBarBackText = bundle.getBoolean("titleBarBackTextIsShow", BridgeManager.getInstance().getWebKitConfig().isShowBackTextForTitleBar);
            url = bundle.getString("url");
            mPath = bundle.getString("path");
            customStatusBar = bundle.getBoolean("customStatusBar", true);
            mPath = bundle.getString("path");
            mQuery = (HashMap<String, String>) bundle.getSerializable("miniapp_query");
            // The defaults below depend on mWebkitType, so it must be read first. A mini app
            // without explicit arguments gets a white status bar, light mode and titleBarType 1;
            // other pages take the webkit config values and titleBarType 0.
            statusBarColor = bundle.getInt("statusBarColor", mWebkitType == WebkitType.MINI_APP ? android.R.color.white : BridgeManager.getInstance().getWebKitConfig().statusBarColor);
            statusBarLightMode = bundle.getBoolean("statusBarLightMode", mWebkitType == WebkitType.MINI_APP ? true : BridgeManager.getInstance().getWebKitConfig().statusBarLightMode);
            titleBarType = bundle.getInt("titleBarType", mWebkitType == WebkitType.MINI_APP ? 1 : 0);
            titleBarStyle = bundle.getInt("titleBarStyle", 0);
            // Resource-id defaults for the dark style; initEasyTitleBar replaces them when
            // titleBarStyle is 0 or 1.
            titleBarBackgroundColor = bundle.getInt("titleBarStyleBg", R.color.maia_webkit_colorDark);
            textColor = bundle.getInt("titleBarStyleTextColor", R.color.maia_webkit_white);
            backRes = bundle.getInt("titleBarStyleBack", R.mipmap.maia_webkit_back_dark);
            titleBarRightDrawable = bundle.getString("titleBarRightDrawable", "maia_webkit_title_right");
            indicatorColor = bundle.getInt("indicatorColorId", R.color.maia_webkit_colorDark);
            orientation = bundle.getInt("orientation", BridgeManager.getInstance().getWebKitConfig().orientation); // 初始化 orientation
            htmlTitle = bundle.getInt("htmlTitle", 1);  // 1: 使用网页标题
            showPageLoading = bundle.getBoolean("show_entry_page_loading", false);
            // By default the progress indicator shows only for URLs whose UrlType is OTHER;
            // offline and other typed URLs hide it unless the argument says otherwise.
            showIndicator = bundle.getBoolean("show_indicator", UrlType.typeOfUrl(url) == UrlType.OTHER);
            isShowConfigView = bundle.getBoolean("is_show_config_view", false);
            mWebStackPosition = bundle.getInt("web_stack_position", -1);
            mIsNativeStartWeb = bundle.getBoolean("is_start_native_web", true);
            mode = bundle.getInt("webkit_mode", 0); // 初始化 mode
            titleMode = bundle.getInt("title_mode", BundleHandlerContainer.getInstance().getTitleMode());
            isCusCors = bundle.getBoolean("is_cus_cors", false);
            isFileScheme = bundle.getBoolean("local_offline_with_file_scheme", false);
            isInjectLoginJs = bundle.getBoolean("is_inject_login_js", BridgeManager.getInstance().getWebKitConfig().isInjectLoginJs);
            isForceUseCache = bundle.getBoolean("is_force_use_cache", false);
            isFloatWindow = bundle.getBoolean("is_float_window", false);
            mPageFromSource = bundle.getString("page_from_source", "");
            mLaunchFromAssignPath = bundle.getBoolean("launch_from_assign_path", false);

            // specificLogo is 1 for a float window, 3 for a mini app, 2 when titleBarType is 1 and
            // 0 in normal mode. Float mode is checked first, so a mini app in a float window gets
            // 1. The value is published to BundleHandlerContainer.
            int specificLogo = 0;
            if (isFloatWindow) {    // 浮窗
                specificLogo = 1;
            } else {
                switch (mWebkitType) {
                    case MINI_APP:  // 小程序
                        specificLogo = 3;
                        break;
                    default:
                        if (titleBarType == 1) {
                            specificLogo = 2;

                        } else {
                            specificLogo = 0;  // 普通模式
                        }
                        break;
                }
            }
            BundleHandlerContainer.getInstance().setParamSpecificLogo(specificLogo);

            // In float mode systemBeans is always cleared first and then filled with the platform
            // buttons of the current float window id; it stays empty when there is no page
            // configuration.
            if (isFloatWindow) {
                webFloatBean = JsBridgeStackManager.get().getCurrentPageConfigs();
                systemBeans.clear();
                if (null != webFloatBean) {
                    List<WebBottomButtonBean> platformBean = BundleHandlerContainer.getInstance().getPlatformButtons(webFloatBean.getFloatWindowId());
                    if (null != platformBean && !platformBean.isEmpty()) {
                        systemBeans.addAll(platformBean);
                    }
                }
            }
            // Read only when the key is present, so otherwise the field keeps backclose, or the
            // value from an earlier param() call made by onNewIntent.
            if (bundle.containsKey("title_bar_button_type")) {
                webTitleButtonType = (WebTitleButtonType) bundle.get("title_bar_button_type");
            }

            dealHttpError = bundle.getBoolean("deal_http_error", true);
            // Defaults to "", which onInflated treats as missing and replaces with a key derived
            // from url.
            appkey = bundle.getString("appkey", "");
            startCountDown = bundle.getLong("start_count_down", 0L);
            paramExtend = bundle.getString("param_extend", "");

            // 自定义头
            if (bundle.containsKey("param_header") && bundle.getSerializable("param_header") instanceof Map) {
                header = (Map<String, String>) bundle.getSerializable("param_header");
            }
            scrollMonitor = bundle.getBoolean("scroll_monitor", false);
            // No default is given, so a missing key gives 0 and the close button is not forced
            // visible.
            closeVisibleMode = bundle.getInt("close_visible_mode");
            isShowProgressView = bundle.getBoolean("is_show_progress_view",
                    BridgeManager.getInstance().getWebKitConfig().isShowProgressView);
            // A missing key gives false, and onInflated may then detect an entry from the URL
            // itself.
            isFastAppEntry = bundle.getBoolean("is_fast_app_entry");
            isUseX5Webkit = bundle.getBoolean("is_use_x5_webkit",
                    BridgeManager.getInstance().getWebKitConfig().useX5Webkit);
            isUseX5FileBrowse = bundle.getBoolean("is_use_x5_fb",
                    BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse);
            mIsInputShowAudio = bundle.getBoolean("is_input_show_audio", true);

            setMiniAppArgument();
        }
    }

    private boolean isMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    // 打开url
    @Override
    public void jumpToWeb(final String url, String titleText, int orientation, int htmlTitle,
                          int webkitMode, int titleMode, int closeVisibleMode, boolean isFastAppEntry,
                          boolean isUseX5Webkit, boolean isUseX5FileBrowse, boolean scrollMonitor,
                          int jumpType, HashMap<String, String> query) {
        // Opens url as a new page whose arguments copy most of this page's styling and flags along
        // with the caller's values. Mini apps are routed by jumpType through MiniAppPageManager: 1
        // opens a secondary page, 2 redirects and 3 relaunches; any other value opens nothing.
        // Other pages open through JsBridgeService.openPage with JS_FOR_RESULT, so their
        // setJsResult script comes back to onActivityResult here.
        LogUtils.d(url + "|" + titleText + "|" + htmlTitle + "|" + webkitMode + "|" + titleMode + "|" + closeVisibleMode + "|" + scrollMonitor);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The same string is both the url and the mini-app path of the new page.
        bundle.putString("path", url);

        if (!TextUtils.isEmpty(titleText)) {
            bundle.putString("titleText", titleText);   // titleText 标题栏内容
        }

        // Forwards this page's back text; the caller has no way to pass one.
        if (!TextUtils.isEmpty(strTitleBarBackText)) {
            bundle.putString("titleBarBackText", strTitleBarBackText);  // titleBarBackText 标题栏返回按钮内容
        }

        bundle.putInt("htmlTitle", htmlTitle);
        bundle.putInt("orientation", orientation);
        bundle.putInt("titleBarStyle", titleBarStyle);
        bundle.putInt("statusBarColor", statusBarColor);
        bundle.putInt("titleBarStyleBg", titleBarBackgroundColor);
        bundle.putBoolean("statusBarLightMode", statusBarLightMode);
        bundle.putInt("indicatorColorId", indicatorColor);
        bundle.putInt("webkit_mode", webkitMode);
        bundle.putInt("title_mode", titleMode);
        bundle.putInt("close_visible_mode", closeVisibleMode);

        bundle.putBoolean("is_cus_cors", isCusCors);

        bundle.putBoolean("is_inject_login_js", isInjectLoginJs);
        // The current path becomes the new page's source, which its param() reads back as
        // mPageFromSource.
        bundle.putString("page_from_source", getPath());
        bundle.putSerializable("miniapp_query", query);
        bundle.putBoolean("show_entry_page_loading", showPageLoading);
        bundle.putBoolean("is_show_config_view", isShowConfigView);
        bundle.putBoolean("deal_http_error", dealHttpError);
        bundle.putString("appkey", appkey);
        bundle.putLong("start_count_down", startCountDown);
        bundle.putString("param_extend", paramExtend);
        bundle.putBoolean("scroll_monitor", scrollMonitor);
        bundle.putBoolean("is_fast_app_entry", isFastAppEntry);
        bundle.putBoolean("is_use_x5_webkit", isUseX5Webkit);
        bundle.putBoolean("is_use_x5_fb", isUseX5FileBrowse);

        bundle.putBoolean("is_mini_app_redirect_page", mIsMiniAppRedirectPage);
        bundle.putInt("titleBarType", titleBarType);

        // Only a Serializable header map can go into the bundle. Any other map is left out, and
        // the new page starts with an empty header map.
        if (header instanceof Serializable) {
            bundle.putSerializable("param_header", (Serializable) header); // 自定义Header
        }

        /**
         * 顶部按钮的样式
         */
        bundle.putSerializable("title_bar_button_type", webTitleButtonType);

        // Only a true flag is written; without the key, the new page's param() reads false.
        if (isFloatWindow) {
            bundle.putBoolean("is_float_window", true);
        }

        if (mWebkitType == WebkitType.MINI_APP) {
            bundle.putString("mini_app_name", miniAppName);
            bundle.putString("mini_app_icon", miniAppIcon);

            // The config model is updated before the jumpType branch: both the secondary entry
            // path and the selected SECONDARY_PAG path become url. A null model is still passed on
            // to MiniAppPageManager.
            MiniAppConfigModel configModel = MiniAppUtils.getMiniAppConfigModel(this);
            if (configModel != null) {
                configModel.setSecondaryEntryPagePath(url); // 设置二级页面入口
                configModel.setSelectedPagePath(url, PageCellType.SECONDARY_PAG);
            }
            switch (jumpType) {
                case 1: // 跳二级页面
                    bundle.putInt("page_cell_type", PageCellType.SECONDARY_PAG.ordinal());
                    MiniAppPageManager.getInstance().openPageAsMiniAppSecondary(getActivity(), configModel, miniAppVersionType, bundle);
                    break;
                case 2:  // 重定向页面
                    bundle.putInt("page_cell_type", mPageCellType.ordinal());
                    bundle.putInt("page_cell_title_type", mPageCellTitleType.ordinal());

                    // 当前webView 是首页的情况下
                    if (MiniAppConfigCenter.isIndexPath(appkey, getPath())) {
                        bundle.putBoolean("is_mini_app_redirect_page", true);
                    }
                    MiniAppPageManager.getInstance().openPageAsMiniAppRedirect(getActivity(), configModel, miniAppVersionType, bundle);
                    break;
                case 3:  // 重新启动到该页面
                    MiniAppPageManager.getInstance().openPageAsMiniAppReLaunch(getActivity(), configModel, miniAppVersionType, bundle);
                    break;
            }
        } else {
            // Pages opened here are not native starts, so their config loading and error views
            // receive a stack offset instead of -1.
            bundle.putBoolean("is_start_native_web", false);

            // Computed once and then cached. Example: if this page's activity is at index 3, the
            // new page gets web_stack_position 3; once its own activity sits at index 4, its
            // config view callbacks get 4 - 3 - 1 = 0.
            if (mWebStackPosition < 0) {
                mWebStackPosition = PageManager.getInstance().getActivityIndex(getActivity());
            }
            bundle.putInt("web_stack_position", mWebStackPosition);
            RouteProvider.getInstance().getService(JsBridgeService.class).openPage(getActivity(), bundle, JS_FOR_RESULT);
        }
    }

    // 是否可以返回上一页;
    private boolean isCanGoBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    // 设置webView 回退不了则退出H5;
    public boolean onBackPressed() {
        // Always returns true. When doBack handled nothing, the page is closed, or, in float mode
        // with one activity in the stack, the task is moved to the back instead; either way the
        // press is reported as consumed.
        boolean isCanBack = doBack();

        if (!isCanBack) {   // 无法回退时关闭页面

            if (isFloatWindow && webFloatBean != null && webFloatBean.getCurrentStackActivitySize() == 1) {
                JsBridgeStackManager.get().moveTaskToBack();
            } else {
                doClose();
            }

            isCanBack = true;
        }
        return isCanBack;
    }

    /**
     * Tries, in order, the back lock, leaving full-screen video, and web history, and returns true
     * only for these. Otherwise, with a JsBridgeActivity host, it pops the page through
     * PageManager and returns false.
     */
    public boolean doBack() {
        // 锁定返回时交给 js 处理
        if (isLockBack) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.JS_CALLBACK_LOCK_BACK, false);
            return true;
        }

        boolean isTrue = false;

        // Full-screen video is checked before history, so a back press leaves the video first.
        // mWebChromeClient is set in onInflated.
        if (mWebChromeClient.isFullScreenVideo()) { // 全屏视频时先退出全屏
            mWebChromeClient.exitFullScreenVideo();
            isTrue = true;
        } else {
            // Pending load info is released before leaving, so a load that has not started yet is
            // dropped.
            webViewClean();

            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                isTrue = true;
            } else if (mActivity instanceof JsBridgeActivity) {
                PageManager.getInstance().pop(mActivity, true);
            }
        }
        return isTrue;
    }

    /*
     * 关闭当前webView
     */
    @Override
    public void close() {
        doClose();
    }

    // 关闭当前页面
    private void doClose() {
        // 锁定返回时交给 js 处理
        if (isLockBack) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.JS_CALLBACK_LOCK_BACK, false);
            return;
        }
        if (getActivity().isTaskRoot()) {
            /**
             * 如果当前的activity 是根的的话
             * 那么移动到后台(内存不销毁)
             */
            JsBridgeStackManager.get().moveTaskToBack();
        } else {
            /**
             * 非根目录清除当前的webView 内容
             */
            webViewClean();
            if (mWebkitType == WebkitType.MINI_APP) {
                getActivity().finish();
            } else {
                PageManager.getInstance().pop(getActivity(), true);
            }
        }
    }

    // 关闭当前webView
    private void close(String js) {
        // The script is requested and doClose follows at once, without waiting for any reply from
        // the page.
        BridgeUtil.requestJsMethod(mWebView, js, false);
        doClose();
    }

    @Override
    public void goBack() {
        doBack();
    }

    /**
     * This and the next two overrides do nothing; title buttons are set only through setButtons.
     */
    @Override
    public void setLeftButtons(List<ButtonBean> leftList) {

    }

    @Override
    public void setRightButtons(List<ButtonBean> rightList) {

    }

    @Override
    public void setLeftTitle(String title) {

    }

    @Override
    public void setOptionItemModels(List<MoreOptionsItemModel> optionItemModels) {
        // Stored for the next options dialog; clickOptionView reads it on every click.
        this.optionItemModels = optionItemModels;
    }

    // 按钮的回掉
    @Override
    public void setButtons(List<ButtonBean> leftList, List<ButtonBean> rightList, boolean cleanBcak) {
        // Turns two lists into four slots: a null list gives null slots, an empty list gives two
        // blank beans, and a one-item list gives that item plus a blank bean. Example: leftList
        // [A] with rightList null gives A, blank, null, null. A blank second left slot lets
        // setButtons add a close button next to a backclose first button.
        ButtonBean leftFirstBtn = null, leftSecondBtn = null;
        ButtonBean rightFirstBtn = null, rightSecondBtn = null;

        if (leftList != null) {
            if (leftList.isEmpty()) {
                leftFirstBtn = new ButtonBean();
                leftSecondBtn = new ButtonBean();
            } else {
                leftFirstBtn = leftList.get(0);
                if (leftList.size() >= 2) {
                    leftSecondBtn = leftList.get(1);
                } else {
                    leftSecondBtn = new ButtonBean();
                }
            }
        }

        if (rightList != null) {
            if (rightList.isEmpty()) {
                rightFirstBtn = new ButtonBean();
                rightSecondBtn = new ButtonBean();
            } else {
                rightFirstBtn = rightList.get(0);
                if (rightList.size() >= 2) {
                    rightSecondBtn = rightList.get(1);
                } else {
                    rightSecondBtn = new ButtonBean();
                }
            }
        }

        setButtons(leftFirstBtn, leftSecondBtn, rightFirstBtn, rightSecondBtn, cleanBcak);
    }

    private void registerWebViewHandler() {
        // Each channel name is registered with two handler arguments, mostly two separate
        // instances of one class. Only resourceHandler, mediaHandler and navigationHandler are
        // shared and kept in fields, and floatWindow passes null as the second argument. The names
        // must match those in unRegisterWebViewHandler. This needs mWebView, appkey, url and
        // mWebkitType already set.
        resourceHandler = new ResourceHandler(this, mWebView, appkey);
        mediaHandler = new MediaHandler(this);
        navigationHandler = new NavigationHandler(getActivity(), this);

        /**
         * 相机
         */
        BridgeUtil.registerWebViewHandler(mWebView, "photo", resourceHandler,
                resourceHandler);

        /**
         * 录音
         */
        BridgeUtil.registerWebViewHandler(mWebView, "media", mediaHandler,
                mediaHandler);

        /**
         * 提示框;
         */
        BridgeUtil.registerWebViewHandler(mWebView, "message",
                new MessageHandler(mActivity), new MessageHandler(mActivity));

        /**
         * 导航
         */
        BridgeUtil.registerWebViewHandler(mWebView, "navigation", navigationHandler,
                navigationHandler);

        /**
         * 应用信息
         */
        BridgeUtil.registerWebViewHandler(mWebView, "bundle",
                new BundleHandler(getActivity(), mWebView), new BundleHandler(getActivity(), mWebView));

        /**
         * 地图
         */
        BridgeUtil.registerWebViewHandler(mWebView, "map", new MapHandler(mWebView),
                new MapHandler(mWebView));

        /**
         * 顶部导航栏
         */
        BridgeUtil.registerWebViewHandler(mWebView, "navBar", new NavBarHandler(mWebView,
                this), new NavBarHandler(mWebView, this));

        /**
         * 网络请求,代理请求接口
         */
        BridgeUtil.registerWebViewHandler(mWebView, "network",
                new NetWorkHandler(getActivity(), mWebView, appkey, mWebkitType),
                new NetWorkHandler(getActivity(), mWebView, appkey, mWebkitType));


        /**
         * 文件打开处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "file", new OpenFileHandler(mActivity,
                mWebView), new OpenFileHandler(mActivity, mWebView));

        /**
         * 下载文件
         */
        BridgeUtil.registerWebViewHandler(mWebView, "download",
                new DownloadHandler(mActivity, mWebView), new DownloadHandler(mActivity, mWebView));

        /**
         * NFC
         */
        BridgeUtil.registerWebViewHandler(mWebView, "nfc", new NFCHandler(mWebView),
                new NFCHandler(mWebView));

        /**
         * 缓存处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "resource", new CacheHandler(mWebView,
                appkey), new CacheHandler(mWebView, appkey));

        /**
         * 打开浏览器
         */
        BridgeUtil.registerWebViewHandler(mWebView, "browser",
                new BrowserHandler(mWebView, this), new BrowserHandler(mWebView, this));

        /**
         * 注册处理离线或快应用
         */
        BridgeUtil.registerWebViewHandler(mWebView, "fastApp",
                new FastAppHandler(mWebView, appkey), new FastAppHandler(mWebView, appkey));

        /**
         * 注册处理人脸
         */
        BridgeUtil.registerWebViewHandler(mWebView, "face", new FaceHandler(mWebView),
                new FaceHandler(mWebView));

        /**
         * 登录功能回调
         */
        BridgeUtil.registerWebViewHandler(mWebView, "login",
                new LoginHandler(mWebView), new LoginHandler(mWebView));

        /**
         * 视频播放处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "video", new VideoHandler(mWebView, appkey),
                new VideoHandler(mWebView, appkey));

        /**
         * 微信
         */
        BridgeUtil.registerWebViewHandler(mWebView, "wechat", new WechatHandler(mWebView),
                new WechatHandler(mWebView));

        /**
         * 小程序的存储处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "storage", new MiniAppStorageHandler(mWebView, appkey, mWebkitType),
                new MiniAppStorageHandler(mWebView, appkey, mWebkitType));

        /**
         * 交互处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "interaction", new MiniAppInteractionHandler(mWebView, this, appkey, mWebkitType, getViewLifecycleOwner()),
                new MiniAppInteractionHandler(mWebView, this, appkey, mWebkitType, getViewLifecycleOwner()));

        /**
         * 路由处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "router", new MiniAppRouterHandler(getActivity(), appkey, this, mWebView, mWebkitType),
                new MiniAppRouterHandler(getActivity(), appkey, this, mWebView, mWebkitType));

        /**
         * 登录信息
         */
        BridgeUtil.registerWebViewHandler(mWebView, "mauser", new MiniAppLoginInfoHandler(mWebView, this),
                new MiniAppLoginInfoHandler(mWebView, this));

        /**
         * 浮窗功能
         */
        BridgeUtil.registerWebViewHandler(mWebView, "floatWindow", new FloatWindowHandler(new IFloatWindowCallBack() {

            // Works only in float mode and answers the page's js callback with a code: 1001 when
            // the page is already collected, 0 when addCurrentCollection returns 1, 1002 plus a
            // dialog when it returns 3, and 1000 outside float mode. Any other return value sends
            // no reply.
            @Override
            public void addFloatWindow(String js) {
                if (isFloatWindow) {
                    if (JsBridgeStackManager.get().isCollectionCurrentPage()) {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1001, "已经添加过浮窗，无需重复添加", false);
                        return;
                    }
                    int add = JsBridgeStackManager.get().addCurrentCollection();
                    if (1 == add) {
                        FloatWindowManager.getInstance().add();
                        BridgeUtil.requestJsMethod(mWebView, js, null, 0, "浮窗添加成功", false);
                    } else if (3 == add) {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1002, "浮窗已满", false);
                        new DialogWithHintBuilder()
                                .context(getContext())
                                .title("")
                                .single(true)
                                .des("浮窗已满，清理后可继续新增")
                                .build()
                                .showDialog();
                    }
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }
            }

            // Replaces customBeans with the given list. A null or empty list still clears the old
            // buttons and answers 1001; a filled list answers 0.
            @Override
            public void configCustom(List<WebBottomButtonBean> bottomButtonBeans, String js) {
                if (isFloatWindow) {
                    customBeans.clear();
                    if (null != bottomButtonBeans && !bottomButtonBeans.isEmpty()) {
                        customBeans.addAll(bottomButtonBeans);
                        BridgeUtil.requestJsMethod(mWebView, js, null, 0, "业务按钮配置成功", false);
                    } else {
                        BridgeUtil.requestJsMethod(mWebView, js, null, 1001, "自定义按钮参数错误", false);
                    }
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }
            }

            // Opens the bottom dialog and answers 0 in float mode. showBottomFloatDialog may show
            // nothing when webFloatBean is null or the activity is finishing, and the reply is
            // sent either way.
            @Override
            public void showAction(String js) {
                if (isFloatWindow) {
                    showBottomFloatDialog();
                    BridgeUtil.requestJsMethod(mWebView, js, null, 0, "底部弹框展示成功", false);
                } else {
                    BridgeUtil.requestJsMethod(mWebView, js, null, 1000, "当前模式不支持", false);
                }
            }
        }), null);

        /**
         * 音频
         */
        BridgeUtil.registerWebViewHandler(mWebView, "audio", new AudioHandler(mWebView, appkey),
                new AudioHandler(mWebView, appkey));

        /**
         * 小程序功能
         */
        BridgeUtil.registerWebViewHandler(mWebView, "miniApp", new MiniAppHandler(mWebView, getActivity(), this, url, appkey, mWebkitType, this),
                new MiniAppHandler(mWebView, getActivity(), this, url, appkey, mWebkitType, this));

        /**
         * 设备相关的处理
         */
        BridgeUtil.registerWebViewHandler(mWebView, "device", new DeviceHandler(getActivity(), mWebView), new DeviceHandler(getActivity(), mWebView));
    }

    /**
     * Removes by name the channels that registerWebViewHandler added; onDestroy calls it before
     * the web view is destroyed.
     */
    private void unRegisterWebViewHandler() {
        BridgeUtil.unRegisterWebViewHandler(mWebView, "media");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "photo");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "message");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "navigation");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "bundle");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "map");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "navBar");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "network");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "file");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "download");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "nfc");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "resource");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "browser");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "fastApp");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "floatWindow");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "audio");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "face");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "video");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "login");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "wechat");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "miniApp");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "interaction");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "router");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "storage");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "mauser");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "storage");
        BridgeUtil.unRegisterWebViewHandler(mWebView, "device");
    }

    // 设置屏幕方向
    private void initOrientation() {
        // Only DEFAULT pages set the orientation; mini apps and the other types keep the
        // activity's own. Called at inflation and again when full-screen video ends.
        if (mWebkitType == WebkitType.DEFAULT) {
            BridgeUtil.setRequestedOrientation(getActivity(), orientation);
        }
    }

    /**
     * 初始化状态栏Ui
     */
    private void initStatusBar() {
        // initTitleBar uses titleBar, so this must run after onInflated has found the title bar
        // views.
        initStatusBarMode();  // 设置顶部状态栏的样式
        initTitleBar();
    }

    private void initStatusBarMode() {
        // With customStatusBar false, the system status bar is left unchanged by this method and
        // by every other status bar method here.
        if (customStatusBar) {
            boolean isChangeSuccess = StatusBarColor.setStatusBarColor(getActivity(),
                    statusBarColor);
            titleBar.setStatusBarTop(isChangeSuccess);
            /**
             * 设置状态栏字体颜色
             */
            setStatusBarMode(statusBarLightMode);
        }
    }

    /**
     * Also records the mode in BundleHandlerContainer, so the shared value follows the last page
     * that set it.
     */
    private void setStatusBarMode(boolean lightMode) {
        if (customStatusBar) {
            if (lightMode) {
                StatusBarColor.setLightMode(getActivity());
            } else {
                StatusBarColor.setDarkMode(getActivity());
            }
            BundleHandlerContainer.getInstance().setStatusBarLightMode(lightMode);
        }
    }

    /**
     * 设置窗口模式
     */
    @Override
    public void setMode(int mode) {
        // Changing the mode applies the title bar layout and the content padding again at once.
        this.mode = mode;
        initTitleBar();
    }

    private void initTitleBar() {
        // Example: mode 1 hides the bar and removes the top padding; mode 2 shows the bar with no
        // padding, so content sits under it; 0 or any unknown value, such as 5, shows the bar with
        // a padding equal to maia_base_title_bar_height.
        switch (this.mode) {
            case 1: // 隐藏标题栏
                titleBar.hide();
                setContentPaddingTop(0);
                break;

            case 2: // 显示标题栏, 内容顶部不留间距
                titleBar.show();
                setContentPaddingTop(0);
                break;

            case 0: // 默认模式
            default:
                titleBar.show();
                setContentFullScreen(false);
                break;
        }
    }

    /**
     * 标题栏的统一样式和颜色以及字体颜色
     */
    private void initTitlePageModel() {
        // Applies the container-wide colours. setTitle skips zero values, so any unset colour
        // keeps the bar's current look.
        int titleTextColor = BundleHandlerContainer.getInstance().getTitleTextColor();
        int titleBarColor = BundleHandlerContainer.getInstance().getTitleBarColor();
        setTitle(BundleHandlerContainer.getInstance().getStatusBarColor(), titleTextColor, titleBarColor,
                BundleHandlerContainer.getInstance().isStatusBarLightMode());
    }

    /**
     * Stores both values, so later calls to initStatusBarMode reuse them.
     */
    public void setStatusBar(int statusBarColor, boolean statusBarLightMode) {
        this.statusBarColor = statusBarColor;
        this.statusBarLightMode = statusBarLightMode;
        initStatusBarMode();
    }

    @Override
    public void hideStatusBar() {
        // Does nothing once the fragment is detached. FLAG_FULLSCREEN hides the system bar, and
        // the app's own status bar view, found by id in the decor view, is hidden as well;
        // showStatusBar reverses both.
        if (!isAdded()) {
            return;
        }
        Window window = getActivity().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View statusBarView = window.getDecorView().findViewById(R.id.id_status_bar_content);
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStatusBar() {
        if (!isAdded()) {
            return;
        }
        Window window = getActivity().getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View statusBarView = window.getDecorView().findViewById(R.id.id_status_bar_content);
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    // 设置内容顶部的距离
    private void setContentFullScreen(boolean isFullScreen) {
        LogUtils.i("setContentFullScreen|" + isFullScreen);
        // Only initTitleBar calls this, always with false, so the top padding becomes the title
        // bar height in pixels.
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.maia_base_title_bar_height);

        if (isFullScreen) {
            setContentPaddingTop();
        } else {
            setContentPaddingTop(titleBarHeight);
        }
    }

    /**
     * Changes only the top padding of the web view container and keeps the other three sides.
     */
    private void setContentPaddingTop(int top) {
        int left, right, bottom;
        left = mWebViewContainer.getPaddingLeft();
        right = mWebViewContainer.getPaddingRight();
        bottom = mWebViewContainer.getPaddingBottom();
        mWebViewContainer.setPadding(left, top, right, bottom);
    }

    private void setContentPaddingTop() {
        int left, top, right, bottom;
        left = mWebViewContainer.getPaddingLeft();
        top = mWebViewContainer.getPaddingTop();
        right = mWebViewContainer.getPaddingRight();
        bottom = mWebViewContainer.getPaddingBottom();
        mWebViewContainer.setPadding(left, top, right, bottom);
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(String strTitle) {
        LogUtils.d(strTitle);

        // Empty titles are ignored. A non-empty title also sets the home title and reinstalls the
        // title mode from the stored titleMode and drawable.
        if (!TextUtils.isEmpty(strTitle)) {
            titleBar.setTitle(strTitle);
            titleBar.setHomeTitle(strTitle);
            setTitleMode(titleMode, titleBarRightDrawable);
        }
    }

    /**
     * 设置状态栏颜色、标题文字颜色、标题栏背景色及状态栏模式
     */
    @Override
    public void setTitle(int statusColor, int titleTextColor, int titleBarColor, boolean lightMode) {
        LogUtils.d(statusColor + "|" + titleTextColor + "|" + titleBarColor + "|" + lightMode);
        // Zero means "keep the current value" for each colour. Whenever customStatusBar is true
        // the status bar mode is applied, even when statusColor is 0.
        if (titleTextColor != 0) {
            titleBar.setTitleBarTextColor(titleTextColor);
        }
        if (titleBarColor != 0) {
            titleBar.setTitleBarBackgroundColor(titleBarColor);
        }
        if (customStatusBar) {
            if (statusColor != 0) {
                boolean isChangeSuccess = StatusBarColor.setStatusBarColor(getActivity(), statusColor, true);
                titleBar.setStatusBarTop(isChangeSuccess);
            }
            setStatusBarMode(lightMode);
        }
    }

    private void setHtmlTitle(String title) {
        // Titles from the page are shown only when htmlTitle is 1; empty titles are ignored.
        if (htmlTitle == 1 && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * 设置标题点击样式及下拉图标
     */
    @Override
    public void setTitleMode(int titleMode, String titleBarRightDrawable) {
        // Stores both values so setTitle can reinstall them. Mode 1 sets a drawable, either the
        // given one or a default chosen by webkit type when the name is empty, and a click
        // listener; any other mode clears the drawable.
        this.titleMode = titleMode;
        this.titleBarRightDrawable = titleBarRightDrawable;

        if (titleMode == 1) {
            if (StringUtils.isNotEmpty(titleBarRightDrawable)) {
                titleBar.setTitleRightDrawable(titleBarRightDrawable);
            } else {

                /**
                 * 未指定下拉图标时, 小程序使用小程序的下拉图标
                 */
                if (mWebkitType == WebkitType.MINI_APP) {
                    titleBar.setTitleRightDrawable("maia_webkit_mini_title_right");
                } else {
                    titleBar.setTitleRightDrawable("maia_webkit_title_right");
                }
            }
            titleBar.setTileViewClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so a listener registered after this
                    // page was built is used. It receives the web view's current URL and title
                    // text, and TITLE_CLICK_JS_CALLBACK runs in the page whether or not a listener
                    // exists.
                    final PageTitleClickListener listener = BundleHandlerContainer.getInstance()
                            .getPageTitleClickListener();
                    if (listener != null) {
                        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                            @Override
                            public void onDetect(BridgeWebView webView) {
                                listener.onClick(webView.getUrl(), titleBar.getTitleText());
                            }

                            @Override
                            public void onDetect(BridgeX5WebView webView) {
                                listener.onClick(webView.getUrl(), titleBar.getTitleText());
                            }
                        });
                    }
                    BridgeUtil.callJS(mWebView, TITLE_CLICK_JS_CALLBACK);
                }
            });
        } else {
            titleBar.cleanTitleRightDrawable();
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void setTitleStyle(WebTitleStyle style) {
        // Runs on the main thread through EventBus. Unlike setTitle, the colours here are resource
        // ids resolved with ContextCompat, and the status bar colour changes only when
        // customStatusBar is true. The first and second button drawables go to the left buttons,
        // the third and fourth to the right ones, and an empty name leaves that button unchanged.
        LogUtils.i(com.alibaba.fastjson.JSON.toJSONString(style));
        if (style == null) {
            return;
        }
        if (style.getTextColor() != 0) {
            titleBar.setTitleBarTextColor(ContextCompat.getColor(mActivity, style.getTextColor()));
        }
        if (style.getBarColor() != 0) {
            titleBar.setTitleBarBackgroundColor(ContextCompat.getColor(mActivity, style.getBarColor()));
        }
        if (customStatusBar && style.getStatusBarColor() != 0) {
            boolean isChangeSuccess = StatusBarColor.setStatusBarColor(getActivity(), style.getStatusBarColor());
            titleBar.setStatusBarTop(isChangeSuccess);
        }
        ActionBarButton leftFirstBtnView = titleBar.getLeftFirstBtnView();
        if (leftFirstBtnView != null && StringUtils.isNotEmpty(style.getTitleFirstBtnDrawable())) {
            leftFirstBtnView.loadImage(style.getTitleFirstBtnDrawable());
        }
        ActionBarButton leftSecondBtnView = titleBar.getLeftSecondBtnView();
        if (leftSecondBtnView != null && StringUtils.isNotEmpty(style.getTitleSecondBtnDrawable())) {
            leftSecondBtnView.loadImage(style.getTitleSecondBtnDrawable());
        }
        ActionBarButton rightFirstBtnView = titleBar.getRightFirstBtnView();
        if (rightFirstBtnView != null && StringUtils.isNotEmpty(style.getTitleThirdBtnDrawable())) {
            rightFirstBtnView.loadImage(style.getTitleThirdBtnDrawable());
        }
        ActionBarButton rightSecondBtnView = titleBar.getRightSecondBtnView();
        if (rightSecondBtnView != null && StringUtils.isNotEmpty(style.getTitleFourthBtnDrawable())) {
            rightSecondBtnView.loadImage(style.getTitleFourthBtnDrawable());
        }
        if (StringUtils.isNotEmpty(style.getTitleBarRightDrawable())) {
            String rightDrawable = style.getTitleBarRightDrawable();
            if (StringUtils.isNotEmpty(rightDrawable)) {
                titleBar.setTitleRightDrawable(rightDrawable);
            } else {
                titleBar.setTitleRightDrawable("maia_webkit_title_right");
            }
        }
        // Applied every time, even when the style only changes colours.
        setStatusBarMode(style.isStatusBarLightMode());
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void setWebSettings(final WebSettings webSettings) {
        // Passes the settings to whichever web view type is in use.
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setWebSettings(webSettings);
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.setWebSettings(webSettings);
            }
        });
    }

    // 设置按钮的回调;
    private void setButtons(ButtonBean leftFirstBtn, ButtonBean leftSecondBtn, ButtonBean rightFirstBtn, ButtonBean rightSecondBtn, boolean cleanBack) {
        // Returns early before onInflated, while titleBar is still null.
        if (titleBar == null) {
            return;
        }

        // 浮窗模式下, 强制将右侧按钮改为浮窗样式
        if (isFloatWindow) {
            rightSecondBtn = new ButtonBean();
            rightSecondBtn.setImage("maia_webkit_more");
            rightSecondBtn.setAction("float");

            rightFirstBtn = new ButtonBean();
            rightFirstBtn.setImage("maia_webkit_close");
            rightFirstBtn.setAction("float_close");
        }

        // Refilled in place because the scroll listener holds this same list object; entries may
        // be null.
        if (buttonBeans != null) {
            buttonBeans.clear();
            buttonBeans.add(leftFirstBtn);
            buttonBeans.add(leftSecondBtn);
            buttonBeans.add(rightFirstBtn);
            buttonBeans.add(rightSecondBtn);
        }

        // backclose 且未配置第二个按钮时, 自动增加关闭按钮
        ButtonBean closeBtn = leftSecondBtn;
        boolean isConfigClose = leftSecondBtn == null || (TextUtils.isEmpty(leftSecondBtn.getImage()) && TextUtils.isEmpty(leftSecondBtn.getTitle()));
        if (leftFirstBtn != null
                && "backclose".equals(leftFirstBtn.getAction())
                && isConfigClose) {
            closeBtn = ButtonBean.newCloseButton();
        }

        // 绑定点击事件
        final ButtonBean.onBtnClickListener listener = new ButtonBean.onBtnClickListener() {

            // One listener serves all four buttons and switches on the action. back and backclose
            // go through back(js), close and lefttitle through close(js), js only runs the script,
            // reload runs it and then reloads url, float opens the bottom dialog and then runs the
            // script, and float_close moves the float stack to the back. Empty or unknown actions
            // do nothing.
            @Override
            public void onClick(String action, String js) {
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                switch (action) {
                    case "back":   // 返回上一个页面
                    case "backclose":
                        back(js);
                        break;
                    case "close":  // 关闭当前页面
                    case "lefttitle":
                        close(js);
                        break;
                    case "js": // js回调
                        BridgeUtil.requestJsMethod(mWebView, js, false);
                        break;
                    case "reload": // 刷新当前页面
                        BridgeUtil.requestJsMethod(mWebView, js, false);

                        if (RELOAD.equals(action)) {
                            doReload();
                        }
                        break;
                    case "float":
                        showBottomFloatDialog();
                        BridgeUtil.requestJsMethod(mWebView, js, false);
                        break;
                    case "float_close":
                        JsBridgeStackManager.get().moveTaskToBack();
                        break;
                    default:
                        break;
                }
            }
        };

        // 监听
        if (leftFirstBtn != null) {
            // The back resource is applied only to the two left buttons.
            leftFirstBtn.setBackRes(backRes);
            leftFirstBtn.setOnBtnClickListener(listener);
        }

        if (closeBtn != null) {
            closeBtn.setBackRes(backRes);
            closeBtn.setOnBtnClickListener(listener);
        }

        if (rightFirstBtn != null) {
            rightFirstBtn.setOnBtnClickListener(listener);
        }

        if (rightSecondBtn != null) {
            rightSecondBtn.setOnBtnClickListener(listener);
        }

        // closeVisibleMode 为 1 时始终显示关闭按钮
        titleBar.setShowCloseAlway(closeVisibleMode == 1);

        // With cleanBack, the left button and the added close button are not shown; only the right
        // pair goes to the centre layout.
        if (cleanBack) {
            titleBar.showCenterButtons(rightFirstBtn, rightSecondBtn, isCanGoBack());

        } else {
            titleBar.showButtons(leftFirstBtn, closeBtn, rightFirstBtn, rightSecondBtn, isCanGoBack());
        }
    }

    /**
     * 监听h5 页面传递过来的 js
     */
    @Override
    public void jsCallBack(Message message, TypeStatus statusType) {
        LogUtils.d(com.alibaba.fastjson.JSON.toJSONString(message));
        Map queryMap = message.getQueryMap();
        if (queryMap != null) {
            if (queryMap.containsKey("orient")) {
                // A non-numeric orient value keeps the stored one. It is only stored here and takes
                // effect the next time initOrientation runs.
                orientation = StringUtils.str2Int(message.getQueryMap().get("orient"), orientation);
            }
        }
        // After the optional orientation update, the message and its status go back to the page
        // through BridgeUtil.jsCallBack.
        BridgeUtil.jsCallBack(mWebView, message, statusType, false);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void setTitleButton(final WebTitleButton... items) {
        // Buttons are shown only once the web view is marked as success, which onPageFinished
        // sets; events that arrive earlier are dropped.
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                if (webView != null && webView.isSuccess()) {
                    titleBar.showButtons(items);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                if (webView != null && webView.isSuccess()) {
                    titleBar.showButtons(items);
                }
            }
        });
    }

    /**
     * 设置返回给上一个页面的js
     */
    @Override
    public void setJsResult(String js) {
        // The script becomes this activity's result. After this activity finishes, the opener's
        // onActivityResult runs it under JS_FOR_RESULT.
        Intent intent = new Intent();
        intent.putExtra("js", js);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 初始化简单的标题栏
     */
    public void initEasyTitleBar() {
        // Sets up the standard title bar: the action bar content from the webkit type, the
        // go-home, close and more listeners, colours from titleBarStyle, and a default left button
        // from webTitleButtonType. onInflated calls it for every page except custom-style mini
        // apps.
        customTitleBar.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);

        titleBar.addChildView(mWebkitType.createActionBar(titleBar, mPageCellTitleType, titleBarType));

        titleBar.setGoHomeViewVisible(mIsMiniAppRedirectPage);
        titleBar.setGoHomeViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only mini apps go home. The entry path is reset to the index path before the
                // entry page is shown, and the keyboard is closed.
                if (mWebkitType == WebkitType.MINI_APP) {
                    // 回到首页
                    MiniAppConfigModel miniAppConfigModel = MiniAppConfigCenter.getConfig(appkey);
                    miniAppConfigModel.setEntryPagePath(miniAppConfigModel.getIndexPath());
                    MiniAppUtils.showEntryPage(getActivity());
                    closeInputMethod();

                    MiniAppStatistics.miniAppHomeBtn(getAppkey(), getPath());
                }
            }
        });

        titleBar.setCloseViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A mini app moves its task to the back, so the mini app stays alive. Other pages
                // go through close(), which respects the back lock.
                if (mWebkitType == WebkitType.MINI_APP) {
                    MiniAppStatistics.miniAppClose(getAppkey(), getPath(), (String) MiniAppPageManager.getInstance().getAppMiniStartType().get(getAppkey()));
                    MiniAppPageManager.getInstance().moveTaskToBack();
                } else {
                    close();
                }
            }
        });

        titleBar.setMoreViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickOptionView();
                MiniAppStatistics.miniAppMoreBtn(getAppkey(), getPath());
            }
        });

        // Example: titleBarStyle 0 replaces any passed colours and back icon with the light set,
        // and 1 applies the dark set. 2 keeps exactly what param() read, and any other value fills
        // in only the values that are zero or negative. The indicator colour is filled in only
        // when it is not positive.
        switch (titleBarStyle) {
            case 0: // 浅色标题栏
                backRes = R.mipmap.maia_webkit_icon_back_light;
                textColor = R.color.maia_webkit_colorTitleLight;
                titleBarBackgroundColor = R.color.maia_webkit_white;
                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
            case 1: // 深色标题栏
                backRes = R.mipmap.maia_webkit_back_dark;
                textColor = R.color.maia_webkit_white;
                titleBarBackgroundColor = R.color.maia_webkit_colorDark;
                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
            case 2:
                break;
            default:
                if (backRes <= 0) {
                    backRes = R.mipmap.maia_webkit_icon_back_light;
                }
                if (textColor <= 0) {
                    textColor = R.color.maia_webkit_colorTitleLight;
                }

                if (titleBarBackgroundColor <= 0) {
                    titleBarBackgroundColor = R.color.maia_webkit_white;
                }

                if (indicatorColor <= 0) {
                    indicatorColor = R.color.maia_webkit_colorDark;
                }
                break;
        }
        titleBar.setTitleBarStyle(titleBarBackgroundColor, backRes, ContextCompat.getColor(mActivity, textColor));

        // The back view closes the page rather than stepping back through history.
        titleBar.setBackViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doClose();
            }
        });


        ButtonBean leftFirstBtn = null;

        // Switches on the enum ordinal, so the enum order must stay back (0), close (1), backclose
        // (2); any other constant leaves no left button.
        switch (webTitleButtonType.ordinal()) {
            case 0:
                leftFirstBtn = ButtonBean.newBackButton();
                break;
            case 1:
                leftFirstBtn = ButtonBean.newCloseButton();
                break;
            case 2:
                leftFirstBtn = ButtonBean.newBackCloseButton();
                break;
        }


        // 返回类按钮设置返回文字
        if (leftFirstBtn != null && ("backclose".equals(leftFirstBtn.getAction()) || "back".equals(leftFirstBtn.getAction()))) {
            strTitleBarBackText = TextUtils.isEmpty(strTitleBarBackText) ? "返回" : strTitleBarBackText;
            leftFirstBtn.setTitle(!mIsShowTitleBarBackText ? "" : strTitleBarBackText);
        }

        // Only the left first button is given. Because the second slot is null, setButtons adds
        // the close button for a backclose button.
        setButtons(leftFirstBtn, null, null, null, false);
    }

    /**
     * 小程序自定义样式初始化
     */
    public void initMiniAppCustomStyle() {
        // Shows the custom mini-app bar over full-screen content. setMode(1) hides the standard
        // bar and removes the padding, the status bar becomes transparent in light mode, and the
        // bar's top margin equals the status bar height, so the bar sits below the system icons.
        titleBar.setVisibility(View.GONE);
        customTitleBar.setVisibility(View.VISIBLE);

        customTitleBar.getMoreView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOptionView();
                MiniAppStatistics.miniAppMoreBtn(getAppkey(), getPath());
            }
        });

        // 重定向页面显示回到首页按钮
        customTitleBar.getGoHomeView().setVisibility(mIsMiniAppRedirectPage ? View.VISIBLE : View.GONE);
        customTitleBar.getGoHomeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到首页
                MiniAppConfigModel miniAppConfigModel = MiniAppConfigCenter.getConfig(appkey);
                miniAppConfigModel.setEntryPagePath(miniAppConfigModel.getIndexPath());
                MiniAppUtils.showEntryPage(getActivity());
                closeInputMethod();

                MiniAppStatistics.miniAppHomeBtn(getAppkey(), getPath());
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customTitleBar.getLayoutParams();
        layoutParams.topMargin = PhoneUtils.getStatusBarHeight();
        customTitleBar.setLayoutParams(layoutParams);

        //自定义样式全屏化
        setMode(1);
        //透明状态栏, 浅色模式
        setStatusBar(android.R.color.transparent, true);
    }

    // 浮窗底部弹框
    public void showBottomFloatDialog() {
        // Shows nothing without a float page configuration or when the activity is finishing.
        // System items call their own callback after the current URL is set on the bean; business
        // items run their js.
        if (getActivity() != null && !getActivity().isFinishing() && null != webFloatBean) {
            new FloatWindowBottomDialog.Builder(getContext())
                    .setOnSystemItemClickListener(new OnItemClickListener<WebBottomButtonBean>() {

                        @Override
                        public void onItemClick(int pos, WebBottomButtonBean webBottomButtonBean) {
                            if (null == webBottomButtonBean || null == webBottomButtonBean.callback) {
                                return;
                            }
                            webBottomButtonBean.currentUrl = mWebView.getUrl();
                            webBottomButtonBean.callback.onClick(webBottomButtonBean, pos);
                        }
                    })
                    .setOnBusinessItemClickListener(new OnItemClickListener<WebBottomButtonBean>() {

                        @Override
                        public void onItemClick(int pos, WebBottomButtonBean webBottomButtonBean) {
                            BridgeUtil.requestJsMethod(mWebView, webBottomButtonBean.js, false);
                        }
                    })
                    .setTitle(getWebTitle())
                    .setBusinessList(customBeans)
                    .setSystemList(systemBeans)
                    .build()
                    .show();
        }
    }

    /**
     * In float mode, a non-empty title from the page configuration replaces the title bar text.
     */
    private String getWebTitle() {
        String currentTitle = titleBar.getTitleText();
        if (isFloatWindow && null != webFloatBean && !TextUtils.isEmpty(webFloatBean.getTitle())) {
            currentTitle = webFloatBean.getTitle();
        }
        return currentTitle;
    }

    @Override
    public void reLoad() {
        // Typed URLs, such as offline packages, go through the full doLoad routing again; plain
        // OTHER URLs are reloaded directly without headers.
        if (UrlType.typeOfUrl(url) != UrlType.OTHER) {
            doLoad();
        } else {
            doReload();
        }
    }

    // 刷新页面
    private void doReload() {
        webViewClean();

        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    // 创建page error view
    private ViewGroup createPageErrorView() {
        return (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.maia_webkit_error_page, null);
    }

    // 创建loading view;
    private View createPageLoadingView() {
        // When isShowConfigView is set, the config callback is used: it receives -1 for native
        // starts or the stack offset otherwise, and a non-null view from it forces showPageLoading
        // on. Otherwise the plain callback is used, and with no view at all the default layout is
        // inflated. A returned view is detached from any parent so it can be added to the
        // container.
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback createLoadingViewCallback = BundleHandlerContainer.getInstance()
                    .getCreateConfigLoadingViewCallback();
            if (createLoadingViewCallback != null) {
                view = createLoadingViewCallback.onCreateView(mActivity, mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1);
            }

            if (view != null) {
                showPageLoading = true;
            }
        } else {
            ICreateViewCallback createLoadingViewCallback = BundleHandlerContainer.getInstance()
                    .getCreateLoadingViewCallback();
            if (createLoadingViewCallback != null) {
                view = createLoadingViewCallback.onCreateView(mActivity);
            }
        }
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.maia_webkit_loading, null);

        } else {
            WebViewUtils.removeSelfFromParent(view);
        }
        return view;
    }

    // 创建service error
    private View createServiceErrorView() {
        // Chooses the view the same way as createPageLoadingView, with
        // WebViewUtils.createPageServiceError as the fallback; unlike the loading view, a config
        // view changes no flag here.
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback callback = BundleHandlerContainer.getInstance()
                    .getCreateConfigServiceViewCallback();
            if (callback != null) {
                view = callback.onCreateView(mActivity, mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1);
            }
        } else {
            ICreateViewCallback createNetErrorViewCallback = BundleHandlerContainer.getInstance()
                    .getCreateServiceErrorViewCallback();
            if (createNetErrorViewCallback != null) {
                view = createNetErrorViewCallback.onCreateView(mActivity);
            }
        }
        if (view == null) {
            view = WebViewUtils.createPageServiceError(mActivity);
        } else {
            WebViewUtils.removeSelfFromParent(view);
        }
        return view;
    }

    // 创建net error
    private View createNetErrorView() {
        // Same choice as for the service error view, with WebViewUtils.createPageNetError as the
        // fallback.
        View view = null;
        if (isShowConfigView) {
            ICreateConfigViewCallback callback = BundleHandlerContainer.getInstance()
                    .getCreateConfigNetErrorViewCallback();
            if (callback != null) {
                view = callback
                        .onCreateView(mActivity, mIsNativeStartWeb ? -1 : PageManager.getInstance().getActivityIndex(getActivity()) - mWebStackPosition - 1);
            }
        } else {
            ICreateViewCallback createNetErrorViewCallback = BundleHandlerContainer.getInstance()
                    .getCreateNetErrorViewCallback();
            if (createNetErrorViewCallback != null) {
                view = createNetErrorViewCallback.onCreateView(mActivity);
            }
        }
        if (view == null) {
            view = WebViewUtils.createPageNetError(mActivity);

        } else {
            WebViewUtils.removeSelfFromParent(view);
        }
        return view;
    }

    /*
     * 页面关闭前回调js
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void dealEvent(JsMessageWhenPageFinish jsMessageWhenPageFinish) {
        // Stores the script as the activity result and then closes; with back locked, doClose only
        // notifies the page and the result stays set.
        setJsResult(jsMessageWhenPageFinish.getJs()); // js参数回调,在关闭页面前回调js
        doClose();
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void dealStickyEvent(JsMessage messageBean) {
        LogUtils.d("(dealStickyEvent) Call Js Method: " + com.alibaba.fastjson.JSON.toJSONString(messageBean));
        BridgeUtil.callJS(mWebView, messageBean.getJs());
        EventBus.getDefault().removeStickyEvent(messageBean);
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void resultStickyEvent(final PageMessage pageMsg) {
        BridgeLocalOfflineModel localOfflineModel = BridgeLocalOfflineModel.parse(url);
        if (localOfflineModel != null) {
            File file = localOfflineModel.getFile();
            if (file != null) {
                file.exists();
            }
        }
        LogUtils.v(com.alibaba.fastjson.JSON.toJSONString(pageMsg));
        // The sticky event is removed before it is handled, so subscribers that register later do
        // not receive it again.
        EventBus.getDefault().removeStickyEvent(pageMsg);
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.handlderPageMessage(pageMsg);
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.handlderPageMessage(pageMsg);
            }

        });
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void resultStickyEvent(final ResultMessage resultMessage) {
        LogUtils.d("requestCode = " + resultMessage.getRequestCode() + " | resultCode = " + resultMessage.getResultCode());
        // Same pattern for ResultMessage: the event is removed and then passed to the web view's
        // result handling.
        EventBus.getDefault().removeStickyEvent(resultMessage);

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.handlderResultMessage(resultMessage); // 处理页面回调
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.handlderResultMessage(resultMessage); // 处理页面回调
            }
        });
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void dealEvent(JsMessage jsMsg) {
        LogUtils.d("(dealEvent) Call Js Method: " + com.alibaba.fastjson.JSON.toJSONString(jsMsg));
        BridgeUtil.callJS(mWebView, jsMsg.getJs());
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void dealStickyEvent(JsCallbakStickyMessage jsMsg) {
        LogUtils.d("(dealStickyEvent) Call Js Method: " + com.alibaba.fastjson.JSON.toJSONString(jsMsg));

        // Removed first; then the method is called with its parameter.
        EventBus.getDefault().removeStickyEvent(jsMsg);
        BridgeUtil.callJS(mWebView, jsMsg.getStrMethod(), jsMsg.getStrParam());
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void dealNormalEvent(JsCallbakNormalMessage jsMsg) {
        LogUtils.d("(dealNormalEvent) Call Js Method: " + com.alibaba.fastjson.JSON.toJSONString(jsMsg));

        BridgeUtil.callJS(mWebView, jsMsg.getStrMethod(), jsMsg.getStrParam());
    }

    /*
     * 处理event bus信息
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void dealEvent(FunType funType) {
        // Ordinal 0 goes back, 1 closes and 2 reloads; any other constant is ignored. The enum
        // order must stay in step with these cases.
        switch (funType.ordinal()) {
            case 0:
                doBack();
                break;
            case 1:
                doClose();
                break;
            case 2:
                doReload();
                break;
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void loadUrl(LoadInfo info) {
        if (info != null) {
            // Loads with this page's headers. When history is not to be kept, clearHistory runs
            // after a delay of 1000 ms rather than at once.
            getWebView().loadUrl(info.getUrl(), header);
            if (!info.isHasHistory()) {
                // 不保留历史时, 延迟清除历史记录
                EventBusUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWebView().clearHistory();
                    }
                }, 1000L);
            }
        }
    }

    // 加载Url
    private void doLoad() {
        // Route order: the NetUtils error check, offline package URLs, invalid mini-app paths
        // (checked only on the system view), and finally a plain load with headers. showLoading
        // runs first, so the load timer and the loading views start before any branch.
        showLoading();

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(url);
                if (NetUtils.isLoadErrorPage(mActivity, url)) {
                    webView.loadUrl(TIPS_PAGE_URL[0]);
                } else if (UrlType.typeOfUrl(url) == UrlType.FAST_APP) {
                    // The run statistic is sent only for the first load of this fragment.
                    if (isFirstPageLoad) {
                        WebkitSharp.maiaFAppRun(appkey);
                    }

                    // With the file scheme, the local file URI is loaded directly and the version
                    // checks in doLoadFastApp are skipped.
                    if (isFileScheme) {
                        webView.loadUrl(BridgeLocalOfflineModel.getFileUri(url), header);

                    } else {
                        doLoadFastApp(url, isFastAppEntry);
                    }

                } else if (mWebkitType == WebkitType.MINI_APP && !MiniAppConfigCenter.pathIsValid(appkey, getPath())) {
                    webView.loadUrl(TIPS_PAGE_URL[1]);
                } else {
                    webView.loadUrl(url, header);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                LogUtils.d(url);
                if (NetUtils.isLoadErrorPage(mActivity, url)) {
                    webView.loadUrl(TIPS_PAGE_URL[0]);

                } else if (UrlType.typeOfUrl(url) == UrlType.FAST_APP) {

                    if (isFirstPageLoad) {
                        WebkitSharp.maiaFAppRun(appkey);
                    }

                    if (isFileScheme) {
                        webView.loadUrl(BridgeLocalOfflineModel.getFileUri(url), header);

                    } else {
                        doLoadFastApp(url, isFastAppEntry);
                    }

                } else {
                    webView.loadUrl(url, header);
                }
            }
        });
    }

    /**
     * 加载快应用内容
     *
     * @param url        url
     * @param isCacheUrl 是否为离线包入口
     */
    @Override
    public void doLoadFastApp(final String url, final boolean isCacheUrl) {
        // Stores url first, so later reloads use it. The checks run in order: force-cache mode; no
        // built-in package leads to loadFastApp; a cached version at least equal to the built-in
        // one, with the file present, loads the stored copy; otherwise a remote check decides.
        // Example: built-in 5 and cached 3, with remote 4, give the built-in package; remote 6
        // gives loadFastApp, which downloads.
        this.url = url;

        /**
         * 查找内置的离线包信息
         */
        final FastAppBuildPackageInfo appBuildPackageInfo = BridgeUtil.findFastAppBuildPackage(url);

        // 是否强制使用缓存
        if (isForceUseCache(url, appBuildPackageInfo)) {
            return;
        }

        // 非app 内置的离线包
        if (appBuildPackageInfo == null) {
            loadFastApp(url, isCacheUrl, null);
            return;
        }

        String version = BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(),
                String.valueOf(0));
        // A missing cached version reads as "0", and text that is not a number also becomes 0
        // through str2Int.
        int localVersionCode = StringUtils.str2Int(version, 0);

        // 本地版本不低于内置版本, 并且离线包文件存在
        if (localVersionCode >= appBuildPackageInfo.getVersionCode()
                && FileUtils.isFileExist(BridgeLocalOfflineModel.getFile(url))) {
            loadFastApp(url, isCacheUrl, appBuildPackageInfo);
            return;
        }

        // 拉取远程配置去校验离线包是否是最新的
        BridgeOffLineUtils.checkVersionUpdate(url, new BridgeOffLineCheckVersionCallback() {

            @Override
            public void onSuccess(int versionCode) {
                String version = BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(),
                        String.valueOf(0));
                int localCode = StringUtils.str2Int(version, 0);

                // When the package file is not on storage, the cached version counts as 0, so the
                // built-in package wins.
                if (!BridgeUtil.isFastAppFileExists(url)) {
                    localCode = 0;
                }

                // 服务端与本地版本都低于内置离线包时, 使用内置离线包
                if (versionCode < appBuildPackageInfo.getVersionCode()
                        && localCode < appBuildPackageInfo.getVersionCode()) {
                    loadFastAppBuildPackage(url, appBuildPackageInfo);

                } else {
                    loadFastApp(url, isCacheUrl, appBuildPackageInfo);
                }
            }

            // 网络较慢, 或者访问失败--此时页面使用离线包
            @Override
            public void onFail(Exception e) {
                String version = BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(),
                        String.valueOf(0));
                int localCode = StringUtils.str2Int(version, 0);

                if (!BridgeUtil.isFastAppFileExists(url)) {
                    localCode = 0;
                }

                // Without a remote answer, only the local and built-in versions are compared.
                // Example: built-in 5 and local 5 go through loadFastApp; local 4 copies and loads
                // the built-in package.
                if (localCode < appBuildPackageInfo.getVersionCode()) {
                    loadFastAppBuildPackage(url, appBuildPackageInfo);

                } else {
                    loadFastApp(url, isCacheUrl, appBuildPackageInfo);
                }
            }
        });

    }

    /**
     * Copies the built-in package to storage. On success the temporary version rises to the
     * built-in one only if it is not already higher, and the current version is always set to it;
     * for example, temp 7 with built-in 5 keeps temp at 7 and sets current to 5. The URL is loaded
     * even when the copy fails.
     */
    private void loadFastAppBuildPackage(final String url, final FastAppBuildPackageInfo appBuildPackageInfo) {
        // 将内置离线包导入到存储中
        if (BridgeUtil.fastAppBuildPackageAssertToSdcard(url)) {
            // 这里不仅要更新当前版本号, 还要更新临时版本号
            String version = BridgeOffLineCache.getTempHtmlVersion(appBuildPackageInfo.getAppKey(),
                    String.valueOf(0));
            int localCode = StringUtils.str2Int(version, 0);

            if (localCode <= appBuildPackageInfo.getVersionCode()) {
                BridgeOffLineCache.saveTempHtmlVersion(appBuildPackageInfo.getAppKey(),
                        String.valueOf(appBuildPackageInfo.getVersionCode()));
            }
            BridgeOffLineCache.saveHtmlVersion(appBuildPackageInfo.getAppKey(),
                    String.valueOf(appBuildPackageInfo.getVersionCode()));
        }
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.loadUrl(url, header);
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.loadUrl(url, header);
            }
        });
    }

    private void loadFastApp(final String url, final boolean isCacheUrl,
                             final FastAppBuildPackageInfo appBuildPackageInfo) {
        // 非入口且离线包已存在, 直接加载
        if (!isCacheUrl && FileUtils.isFileExist(BridgeLocalOfflineModel.getFile(url))) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.loadUrl(url, header);
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.loadUrl(url, header);
                }
            });
            return;
        }

        // The progress bar appears when the download starts and is hidden on success or failure;
        // progress values are not shown.
        BridgeOffLineProvider.get(this, url)
                .setDownloadProgressListener(new DownloadProgressListener() {

                    @Override
                    public void onFail(Exception e) {
                        dismissFastAppDownloadProgressView();

                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onStart() {
                        showFastAppDownloadProgressView();
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissFastAppDownloadProgressView();
                    }

                    @Override
                    public void onComplete() {

                    }

                }).startTask(new LoadWatcher() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(@Nullable final File file, String version, final BridgeOffLineStatus status) {
                // The task completes asynchronously, so the fragment may have been removed by the
                // time it does.
                if (!isAdded()) {   // 如果fragment 还没加载, 直接return
                    return;
                }

                // Example: built-in version 5 with downloaded version "3" loads the built-in
                // package; "5" or higher, or having no built-in package, loads the download
                // result.
                if (appBuildPackageInfo != null
                        && appBuildPackageInfo.getVersionCode() > StringUtils.str2Int(version, 0)) {
                    loadFastAppBuildPackage(url, appBuildPackageInfo);

                } else {
                    MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                        @Override
                        public void onDetect(BridgeWebView webView) {
                            LogUtils.e(status.getMessage());
                            // With a file present, an UPDATED status records the new version
                            // before loading; without a file, tip page 1 is shown.
                            if (file != null && file.exists()) {
                                if (status == BridgeOffLineStatus.UPDATED) {
                                    BridgeOffLineProvider.updateHtmlVersion(url);
                                }
                                webView.loadUrl(url, header);

                            } else {
                                webView.loadUrl(TIPS_PAGE_URL[1]);
                            }
                        }

                        @Override
                        public void onDetect(BridgeX5WebView webView) {
                            LogUtils.e(status.getMessage());

                            if (file != null && file.exists()) {
                                if (status == BridgeOffLineStatus.UPDATED) {
                                    BridgeOffLineProvider.updateHtmlVersion(url);
                                }
                                webView.loadUrl(url, header);

                            } else {
                                webView.loadUrl(TIPS_PAGE_URL[1]);
                            }
                        }
                    });
                }
            }
        });
    }

    // 是否强制使用缓存
    private boolean isForceUseCache(final String url, FastAppBuildPackageInfo appBuildPackageInfo) {
        // When force-cache mode is on, this always takes over the load and returns true, and it
        // never downloads. The built-in package is used if the local version is lower than the
        // built-in one (a missing file counts as "0"); otherwise the URL is loaded from storage.
        // When the mode is off it returns false, and doLoadFastApp continues.
        boolean isTrue = false;
        // 强制启用离线缓存
        if (isForceUseCache) {
            BridgeOffLineProvider.updateHtmlVersion(this.url);
            boolean isNeedBuildPackage = false;
            if (appBuildPackageInfo != null) {
                String remoteVersion = BridgeOffLineCache.getHtmlVersion(appBuildPackageInfo.getAppKey(), String.valueOf(0));
                String localVersion = remoteVersion;

                if (!BridgeUtil.isFastAppFileExists(url)) {
                    localVersion = "0";
                }

                isNeedBuildPackage = StringUtils.str2Int(localVersion, 0) < appBuildPackageInfo.getVersionCode();
            }

            if (isNeedBuildPackage) {
                loadFastAppBuildPackage(url, appBuildPackageInfo);

            } else {
                MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                    @Override
                    public void onDetect(BridgeWebView webView) {
                        webView.loadUrl(url, header);
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webView) {
                        webView.loadUrl(url, header);
                    }
                });
            }
            isTrue = true;
        }
        return isTrue;
    }

    private void showFastAppDownloadProgressView() {
        // Both progress methods do nothing when the fragment is detached or isShowProgressView is
        // false.
        if (isAdded() && isShowProgressView) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void dismissFastAppDownloadProgressView() {
        if (isAdded() && isShowProgressView) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here already, so sticky events can arrive before onStart; onStart registers
        // again only after onStop has unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KeyBoardListener.getInstance(getActivity()).init();
    }

    /**
     * 处理webview 初始化方法
     */
    @Override
    public void onInflated(View contentView, Bundle savedInstanceState) {
        // Order matters. param() fills the fields everything else reads; appkey and the entry flag
        // are then derived from url when missing; views are found before the title bar is set up;
        // and handlers are registered after the view and clients exist. The page load itself
        // starts in the after hook of the final detect call, once the view is in the container.
        param();

        if (TextUtils.isEmpty(appkey)) {
            appkey = BridgeUtil.getAppKeyFromUrl(url, "");
        }

        // The flag is only ever raised from false; an explicit true argument is kept whatever the
        // URL check would say.
        if (!isFastAppEntry) {
            isFastAppEntry = BridgeUtil.isFastAppEntry(url);
        }

        // An entry URL of an offline package records its version before loading.
        if (isFastAppEntry && UrlType.typeOfUrl(url) == UrlType.FAST_APP) {
            BridgeOffLineProvider.updateHtmlVersion(url);
        }

        initOrientation();

        customTitleBar = (MiniAppCustomActionBar) mContainer.findViewById(R.id.id_browser_custom_action_bar);
        customTitleBar.setJsBridgeFragment(this);

        titleBar = (WebActionBarContainer) mContainer.findViewById(R.id.id_browser_action_bar);

        mRooContainer = (ViewGroup) mContainer.findViewById(R.id.id_browser_root);
        // The root is forced to match its parent, and these layout params are reused for every
        // child later added to mWebViewContainer.
        LayoutParams params = mRooContainer.getLayoutParams();
        if (params != null) {
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            mRooContainer.setLayoutParams(params);
        }

        mIndicatorView = (AnimProgressIndicatorView) mContainer.findViewById(R.id.id_browser_progress_indicator);
        mWebViewContainer = (ViewGroup) mContainer.findViewById(R.id.id_browser_container);
        mLoadingView = (RelativeLayout) mContainer.findViewById(R.id.id_browser_loading_bar);

        // 创建错误页及loading页
        mPageErrorView = createPageErrorView();
        // The loading and error views are built once here and reused for every load and every
        // error.
        mPageLoadingView = createPageLoadingView();
        mNetErrorView = createNetErrorView();
        mServiceErrorView = createServiceErrorView();

        if (mWebkitType == WebkitType.MINI_APP && mIsMiniAppCustomStyle) {
            initMiniAppCustomStyle();
        } else {
            initEasyTitleBar();
        }

        mWebView = getMaiaWebView();
        mWebViewClient = BridgeUtil.getMaiaWebViewClient(isUseX5Webkit);
        mWebChromeClient = BridgeUtil.getMaiaWebChromeClient(isUseX5Webkit);
        // This fragment serves as several of the client's callbacks at once. onNewIntent reads the
        // arguments again but does not call init again, so changed flags do not reach the client.
        mWebViewClient.init(mWebView, getActivity(), this, this, this, dealHttpError,
                isCusCors, isFileScheme, isInjectLoginJs);
        // Starting full-screen video hides the title bar; leaving it applies the title bar layout
        // for the current mode again, and the orientation for DEFAULT pages.
        mWebChromeClient.init(mWebView, getActivity(), appkey, this, new VideoPlayCallback() {

            @Override
            public void onExitFullScreenVideo() {
                initTitleBar();
                initOrientation();
            }

            @Override
            public void onStartFullScreenVideo() {
                titleBar.hide();
            }

        });
        mWebChromeClient.setInputPager(mIsInputShowAudio);

        BridgeClientProvider.getInstance().setWebChromeClient(null);
        BridgeClientProvider.getInstance().setWebViewClient(null);

        // Status bar and title bar use the values that param() and initEasyTitleBar settled.
        // initTitlePageModel then applies the container-wide colours, and their zero values change
        // nothing.
        initStatusBar();
        initTitlePageModel();

        /**
         * 注册通用handler
         */
        registerWebViewHandler();

        /**
         * 注册自定义handler
         */
        BridgeUtil.registerCurrentPageWebViewHandler(getActivity(), mWebView);
        BridgeUtil.registerCusWebViewHandler(getActivity(), mWebView);

        /**
         * 注册jsbridge框架
         */
        BridgeUtil.addJsInterface(mWebView);
        // 添加全局 jsInterface
        BridgeUtil.addGlobalJsInterface(mWebView);

        // 添加页面关闭监听
        mPageClosedListener = BundleHandlerContainer.getInstance().getPageClosedListener();
        // Moved out of the container, so only this page gets the closed callback; the next page
        // gets none unless one is set again.
        BundleHandlerContainer.getInstance().clearPageClosedListener();

        // 添加页面加载监听
        mPageProgressListener = BundleHandlerContainer.getInstance().getPageProgressListener();
        mCurrentPageProgressListener = BundleHandlerContainer.getInstance().getCurrentPageProgressListener();
        BundleHandlerContainer.getInstance().clearCurrentPageProgressListener();  // 当前页面监听使用完毕, 移除

        // -1 selects the default indicator colour.
        mIndicatorView.setProgressDrawable(
                ContextCompat.getDrawable(mActivity, indicatorColor == -1 ? defaultIndicatorColor : indicatorColor));
        mIndicatorView.setVisibility(View.GONE);


        // The loading view's initial visibility follows showPageLoading, which a config loading
        // view may have turned on.
        if (showPageLoading) {
            mPageLoadingView.setVisibility(View.VISIBLE);
        } else {
            mPageLoadingView.setVisibility(View.GONE);
        }

        // Set as the web view's tag, so webViewClean can release it while the page has not
        // started.
        final WebLoadInfo loadInfo = WebLoadInfo.create();
        loadInfo.setAppkey(appkey);
        loadInfo.setStartCountDown(startCountDown);
        loadInfo.setParamExtend(paramExtend);

        /**
         * 设置 WebViewClient、WebChromeClient 等, 加入容器后开始加载
         */
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                if (mWebViewClient instanceof BridgeWebViewClient) {
                    webView.setWebViewClient((BridgeWebViewClient) mWebViewClient);

                } else {
                    LogUtils.e("onDetect BridgeWebViewClient error|" + mWebViewClient.getClass().getSimpleName());
                }

                if (mWebChromeClient instanceof BridgeWebChromeClient) {
                    webView.setWebChromeClient((BridgeWebChromeClient) mWebChromeClient);

                } else {
                    LogUtils.e("onDetect BridgeWebChromeClient error|"
                            + mWebChromeClient.getClass().getSimpleName());
                }

                webView.setDownloadListener(BrowserDownListener.create(getActivity(), isUseX5FileBrowse));

                webView.setOnScrollChangeListener(BundleHandlerContainer.getInstance().getPageScrollListener()
                        , buttonBeans);
                webView.setScrollMonitor(scrollMonitor);

                webView.setTag(loadInfo);
                webView.setAppKey(appkey);
                webView.addUserAgentString(BundleHandlerContainer.getInstance().getAddUserAgentString());
                webView.setWebSettings(BundleHandlerContainer.getInstance().getWebSettings());
                // The web view is added first and the error wrapper above it, both with the root's
                // params; showLoading later adds the loading view on top.
                mWebViewContainer.addView(webView, mRooContainer.getLayoutParams());
                mWebViewContainer.addView(mPageErrorView, mRooContainer.getLayoutParams());
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                if (mWebViewClient instanceof BridgeX5WebViewClient) {
                    webView.setWebViewClient((BridgeX5WebViewClient) mWebViewClient);

                } else {
                    LogUtils.e("onDetect BridgeX5WebViewClient error|" + mWebViewClient.getClass().getSimpleName());
                }

                if (mWebChromeClient instanceof BridgeX5WebChromeClient) {
                    webView.setWebChromeClient((BridgeX5WebChromeClient) mWebChromeClient);

                } else {
                    LogUtils.e("onDetect BridgeX5WebViewClient error|"
                            + mWebChromeClient.getClass().getSimpleName());
                }

                webView.setDownloadListener(BrowserDownX5Listener.create(getActivity(), isUseX5FileBrowse));
                webView.setOnScrollChangeListener(BundleHandlerContainer.getInstance().getPageScrollListener()
                        , buttonBeans);
                webView.setScrollMonitor(scrollMonitor);

                webView.setTag(loadInfo);
                webView.setAppKey(appkey);
                webView.addUserAgentString(BundleHandlerContainer.getInstance().getAddUserAgentString());
                webView.setWebSettings(BundleHandlerContainer.getInstance().getWebSettings());
                mWebViewContainer.addView(webView, mRooContainer.getLayoutParams());
                mWebViewContainer.addView(mPageErrorView, mRooContainer.getLayoutParams());
            }

            @Override
            public void after(IMaiaWebView webView) {
                // Loading starts only here, after whichever branch ran has finished its client,
                // settings and container setup.
                doLoad();
                MiniAppStatistics.miniAppWebkitRun(appkey, MiniAppStatistics.getWebType(url), getStartSource(), url);
            }

        });
    }

    /**
     * Reloads only when both clients agree, and a null client counts as agreeing. The activity's
     * intent and the fragment arguments are replaced by the new extras before param() and doLoad
     * run; the title bar, clients and handlers built in onInflated are kept.
     */
    public void onNewIntent(Intent intent) {
        boolean isClientReload = mWebViewClient != null ? mWebViewClient.onReloadByNewIntent(intent) : true;
        boolean isChromeReload = mWebChromeClient != null ? mWebChromeClient.onReloadByNewIntent(intent) : true;
        if (isClientReload && isChromeReload) {
            LogUtils.i("onNewIntent");
            mActivity.setIntent(intent);
            if (mActivity.getIntent() != null) {
                setArguments(mActivity.getIntent().getExtras());
            }
            param();
            doLoad();
        }
    }

    /**
     * 页面启动来源, 用于统计
     *
     * @return
     */
    public String getStartSource() {
        // Statistics code: float window "2", mini app "4", titleBarType 1 "3", otherwise "1", with
        // float checked first. Each value is the specificLogo from param() plus one.
        String startSource = "1";
        if (isFloatWindow) {
            startSource = "2";  //浮窗
        } else if (mWebkitType == WebkitType.MINI_APP) {
            startSource = "4";  //小程序
        } else {
            if (titleBarType == 1) {
                startSource = "3";
            } else {
                startSource = "1";
            }
        }

        return startSource;
    }

    /**
     * 页面类型, 用于统计
     *
     * @return
     */
    public String getWebType() {
        String webtype = MiniAppStatistics.getWebType(url);
        return webtype;
    }

    /**
     * 页面返回结果处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through resourceHandler and mediaHandler first, which relies on
        // onInflated having created them; the switch then handles the codes this fragment owns.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(hashCode() + "|" + requestCode + "|" + resultCode);

        /*
         * WEB调用的拍摄和录音需要先交给对应handler处理
         */
        resourceHandler.onResultIntercept(requestCode, resultCode, data);
        mediaHandler.onResultIntercept(requestCode, resultCode, data);

        switch (requestCode) {
            case JS_FOR_RESULT: // 打开H5 页面后的回调
                if (resultCode == Activity.RESULT_OK) { // js返回的结果, 直接发送给web
                    if (data != null) {
                        String js = data.getStringExtra("js");
                        BridgeUtil.requestJsMethod(mWebView, js, false);
                    }
                }
                break;

            // These request codes are passed on to the web chrome client, whatever the result
            // code.
            case 101:
            case 102:
            case 104:
            case 105:
            case 106:
                mWebChromeClient.onResult(requestCode, resultCode, data);
                break;

            case JS_FOR_LOGIN_RESULT:
                //登录返回回调
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String js = data.getStringExtra("login_js_callback");
                        BridgeUtil.requestJsMethod(mWebView, js, false);
                    }
                }
                break;
            case REQUEST_CODE_PHOTO:
                // 图片回调
                if (resultCode == Activity.RESULT_OK) {
                    // The upload callback is looked up in the registered handler map when the
                    // result arrives; without one, nothing happens.
                    Map map = BundleHandlerContainer.getInstance().getRegisterHandler();
                    if (map != null && map.containsKey("upload")) {
                        IUploadCallBack uploadCallBack = (IUploadCallBack) map.get("upload");
                        if (uploadCallBack != null) {
                            uploadCallBack.setImageData(data);
                        }
                    }
                }
                break;
            case REQUEST_CODE_FILE:
                // 文件回调
                if (resultCode == Activity.RESULT_OK) {
                    Map map = BundleHandlerContainer.getInstance().getRegisterHandler();
                    if (map != null && map.containsKey("upload")) {
                        IUploadCallBack uploadCallBack = (IUploadCallBack) map.get("upload");
                        if (uploadCallBack != null) {
                            uploadCallBack.setFileData(data);
                        }
                    }
                }
                break;
        }
    }

    /*
     * 显示webview进度条的变换;
     */
    @Override
    public void onPageProgressChanged(final IMaiaWebView webView, final int newProgress) {

        // The listeners and the indicator are updated in the after hook: 100 hides the indicator
        // and any lower value shows it. The type-specific branches only log the error and success
        // flags.
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void after(IMaiaWebView maiaWebView) {
                if (mCurrentPageProgressListener != null) {
                    mCurrentPageProgressListener.onPageProgressChanged(webView, newProgress);
                }

                if (mPageProgressListener != null) {
                    mPageProgressListener.onPageProgressChanged(webView, newProgress);
                }

                if (newProgress == 100) {
                    hideIndicator();

                } else {
                    showIndicator();
                }
            }

            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.i(webView.isError() + "|" + webView.isSuccess());

                if (!webView.isError()) {
                    if (webView.isSuccess()) {
                    }
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                LogUtils.i(webView.isError() + "|" + webView.isSuccess());

                if (!webView.isError()) {
                    if (webView.isSuccess()) {
                    }
                }
            }
        });
    }

    @Override
    public void showIndicator() {
        // With the indicator disabled, it is hidden at once and nothing is posted. Otherwise the
        // change runs later through MainThreadPostUtils, and the indicator is brought to the front
        // so it draws above the web view and the loading views.
        if (!showIndicator) {
            if (mIndicatorView != null) {
                mIndicatorView.setVisibility(View.GONE);
            }
            return;
        }

        MainThreadPostUtils.post(new Runnable() {

            @Override
            public void run() {
                LogUtils.i("showIndicator");

                if (mIndicatorView != null) {
                    mIndicatorView.bringToFront();
                    mIndicatorView.setVisibility(View.VISIBLE);
                    mIndicatorView.start();
                }
            }
        });
    }

    @Override
    public void hideIndicator() {
        if (!showIndicator) {
            if (mIndicatorView != null) {
                mIndicatorView.setVisibility(View.GONE);
            }
            return;
        }

        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("hideIndicator");

                if (mIndicatorView != null) {
                    mIndicatorView.setVisibility(View.GONE);
                    mIndicatorView.complete();
                }
            }
        });
    }


    /*
     * 页面加载失败
     */
    @Override
    public void onPageError(final IMaiaWebView webView, final int errorCode, final String description, final String failingUrl, final String url) {
        // this.url becomes the failing URL, so later reloads retry it. Negative codes show the
        // network error view, except for mini apps; codes of 400 and above show the service error
        // view; codes 0 to 399 show neither. Example: -2 shows "网络异常，请检查网络(-2)" and 404 shows
        // "服务器加载异常(404)".
        this.url = failingUrl;
        LogUtils.e("errorCode = " + errorCode + " ; description = { " + description + " } , pageUrl = "
                + failingUrl + "resUrl = " + url);

        if (mIsFirstLoad) {
            // Failure statistics are sent only while mIsFirstLoad holds, that is, until the first
            // onPageFinished on a page that is not a mini app. The failing URL is reported, with
            // url as the fallback.
            WebkitSharp.maiaWKLoadFailed(appkey, failingUrl != null ? failingUrl : url, "error", errorCode, description + "| " + url);
        }

        if (errorCode < 0) {
            if (mWebkitType != WebkitType.MINI_APP) {   // 小程序不展示网络错误页
                showPageNetError(errorCode);
            }
        } else if (errorCode >= 400) {
            showPageServiceError(errorCode);
        }

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(errorCode + "|" + description + "|" + failingUrl + "|" + url + "|"
                        + webView.isError() + "|" + webView.isSuccess());
                // A mini app replaces the page with tip page 1 and, on the system view, counts a
                // launch failure once per activity through mMiniAppLaunched for the entry page or
                // a path launch. Other pages are flagged as errors, so the next onPageStarted only
                // clears the flag and hideLoading shows the error view.
                if (mWebkitType == WebkitType.MINI_APP) {
                    webView.loadUrl(TIPS_PAGE_URL[1]);

                    Activity activity = getActivity();
                    if (!(activity instanceof BaseMiniAppActivity)) {
                        return;
                    }
                    BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;

                    if ((mPageCellType == PageCellType.ENTRY_PAG || mLaunchFromAssignPath) && !miniAppActivity.mMiniAppLaunched) {
                        MiniAppStatistics.miniAppRunFail(appkey, (String) MiniAppPageManager.getInstance().getMinAppStartFromSource().get(appkey), "appjson 为空", MiniAppStatistics.getMiniAppOldVersion(appkey), MiniAppStatistics.getMiniAppNowVersion(appkey));
                        miniAppActivity.mMiniAppLaunched = true;
                    }

                } else {
                    webView.setError(true);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                LogUtils.d(errorCode + "|" + description + "|" + failingUrl + "|" + url + "|"
                        + webView.isError() + "|" + webView.isSuccess());
                if (mWebkitType == WebkitType.MINI_APP) {
                    webView.loadUrl(TIPS_PAGE_URL[1]);
                } else {
                    webView.setError(true);
                }
            }

            @Override
            public void after(IMaiaWebView maiaWebView) {
                if (mCurrentPageProgressListener != null) {
                    mCurrentPageProgressListener.onPageError(webView, errorCode, description, failingUrl, url);
                }

                if (mPageProgressListener != null) {
                    mPageProgressListener.onPageError(webView, errorCode, description, failingUrl, url);
                }
            }

        });

        // 小程序未启动成功的错误统计
        if (mWebkitType == WebkitType.MINI_APP) {
            // Mini-app failures are counted on every error, regardless of mIsFirstLoad.
            MiniAppStatistics.miniAppWebkitRunFail(appkey, MiniAppStatistics.getWebType(this.url), getStartSource(), this.url, errorCode + ":" + description);
        }
    }

    @Override
    public void onPageStarted(IMaiaWebView webView, String url) {
        // A page start while the error flag is set only clears the flag and returns, so the error
        // view stays and the listeners are not told. Any other start notifies both listeners,
        // hides the error view, shows loading and applies the fixed title again.
        LogUtils.d(url + "|" + mWebView.isError() + "|" + mWebView.isSuccess());

        if (mWebView.isError()) {
            mWebView.setError(false);
            return;
        }

        if (mCurrentPageProgressListener != null) {
            mCurrentPageProgressListener.onPageStarted(webView, url);
        }

        if (mPageProgressListener != null) {
            mPageProgressListener.onPageStarted(webView, url);
        }

        hidePageError();
        showLoading();

        if (htmlTitle != 1 && !TextUtils.isEmpty(strTitle)) {
            setTitle(strTitle);
        }
    }

    /*
     * 页面加载完毕
     */
    @Override
    public void onPageFinished(final IMaiaWebView webView, final String url) {
        // Always hides loading first, then applies the last received title again and shows the
        // close view when the web view has history.
        hideLoading();
        setHtmlTitle(strReceivedTitle);

        if (titleBar != null) {
            titleBar.showCloseView(isCanGoBack());
        }

        // 是否是提示页
        boolean isTipsPage = false;
        // Exact string match against both tip pages. A tip page is marked as an error and not a
        // success, and on the first load it is counted as a 404 failure for this page's url.
        for (String tipsUrl : TIPS_PAGE_URL) {
            if (TextUtils.equals(url, tipsUrl)) {
                isTipsPage = true;
                break;
            }
        }

        if (isTipsPage) {
            mWebView.setError(true);
            mWebView.setSuccess(false);

            if (mIsFirstLoad) {
                WebkitSharp.maiaWKLoadFailed(appkey, this.url, "404", 404, "页面不存在|" + url);
            }
        }

        // 用于统计
        if (mIsFirstLoad && mWebView.isSuccess() && loadStartTime > 0) {
            WebkitSharp.maiaWKLoadTime(appkey, url, System.currentTimeMillis() - loadStartTime);
        }

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {


            @Override
            public void onDetect(BridgeWebView webView) {
                LogUtils.d(url + "|" + webView.isError() + "|" + webView.isSuccess());

                // Only a load without the error flag becomes the current url and makes the view
                // visible and successful; the app key is derived again from that URL, and handler
                // data is refreshed with it.
                if (!webView.isError()) {
                    JsBridgeFragment.this.url = url;
                    webView.setVisibility(View.VISIBLE);
                    webView.setSuccess(true);

                    String appKey = BridgeUtil.getAppKeyFromUrl(url, "00000000000000000000000000000000");
                    webView.setAppKey(appKey);
                    BridgeUtil.onRefreshHandlerData(webView, appKey);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                LogUtils.d(url + "|" + webView.isError() + "|" + webView.isSuccess());
                if (!webView.isError()) {
                    JsBridgeFragment.this.url = url;
                    webView.setVisibility(View.VISIBLE);
                    webView.setSuccess(true);
                    String appKey = BridgeUtil.getAppKeyFromUrl(url, "00000000000000000000000000000000");
                    webView.setAppKey(appKey);
                    BridgeUtil.onRefreshHandlerData(webView, appKey);
                }
            }

            @Override
            public void after(IMaiaWebView maiaWebView) {
                if (mCurrentPageProgressListener != null) {
                    mCurrentPageProgressListener.onPageFinished(webView, url);
                }

                if (mPageProgressListener != null) {
                    mPageProgressListener.onPageFinished(webView, url);
                }

                // Sends the offline package statistics once, for the first finished load.
                if (isFirstPageLoad) {
                    isFirstPageLoad = false;
                    startWriteEvent(webView);
                }

                // A mini app hides the activity's tips view when this page is selected, sends the
                // READY lifecycle, records success, and counts a launch success once per activity.
                // Other pages send the onLoad lifecycle script once; for mini apps mIsFirstLoad
                // stays true.
                if (mWebkitType == WebkitType.MINI_APP) {
                    Activity activity = getActivity();
                    boolean isBaseMiniActivity = activity instanceof BaseMiniAppActivity;
                    if (isBaseMiniActivity && MiniAppUtils.isCurrentPageSelected(JsBridgeFragment.this, mPageCellType)) {
                        ((BaseMiniAppActivity) activity).hidTipsView();
                    }

                    MiniAppPageLifeCycle.READY.requestMiniAppPageMethod(maiaWebView);
                    MiniAppStatistics.miniAppWebkitRunSucc(appkey, MiniAppStatistics.getWebType(url), getStartSource(), url);

                    if (isBaseMiniActivity) {
                        BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;
                        if ((mPageCellType == PageCellType.ENTRY_PAG || mLaunchFromAssignPath) && !miniAppActivity.mMiniAppLaunched) {
                            MiniAppStatistics.miniAppRunSuccess(appkey, (String) MiniAppPageManager.getInstance().getMinAppStartFromSource().get(appkey), MiniAppStatistics.getMiniAppOldVersion(appkey), MiniAppStatistics.getMiniAppNowVersion(appkey));
                            miniAppActivity.mMiniAppLaunched = true;
                        }
                    }
                } else {
                    if (mIsFirstLoad) {
                        BridgeUtil.requestJsMethod(maiaWebView, BridgeUtil.getLifecycleOnLoadJs(), false);
                        mIsFirstLoad = false;
                    }
                }
            }
        });

    }

    public void onShow(String sourcePath) {
        // On a mini-app show, the SHOW lifecycle goes to the page, the source path is replaced and
        // a stay timer starts. onHide sends HIDE and ends that stay with the path and source.
        MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebView);
        setSourcePath(sourcePath);
        MiniAppStatistics.miniAppPageStayBegin();
    }

    /**
     * Unlike onHide, this checks visibility first and does not end the stay timer.
     */
    public void onPageHide() {
        if (isVisible()) {
            MiniAppPageLifeCycle.HIDE.requestMiniAppPageMethod(mWebView);
        }
    }

    public void onHide() {
        MiniAppPageLifeCycle.HIDE.requestMiniAppPageMethod(mWebView);
        MiniAppStatistics.miniAppPageStayEnd(appkey, getPath(), getSourcePath());
    }

    /**
     * The selection goes to the config model for this page's cell type, and the page config is
     * applied only when this page is the selected one.
     */
    public void setSelectedPagePath(String path) {
        MiniAppConfigModel configModel = MiniAppUtils.getMiniAppConfigModel(this);
        if (configModel != null) {
            configModel.setSelectedPagePath(path, mPageCellType);
        }
        if (MiniAppUtils.isCurrentPageSelected(this, mPageCellType)) {
            MiniAppUtils.applyPageConfig(this);
        }
    }

    public void setDisableScroll(final boolean disableScroll) {
        // Ignored until the web view exists.
        if (mWebView != null) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.setDisableScroll(disableScroll);
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.setDisableScroll(disableScroll);
                }
            });
        }
    }

    @Override
    public void onReceivedTitle(IMaiaWebView webView, String title) {
        // Stored so onPageFinished can apply it again after loading ends. Both listeners get every
        // title, whatever htmlTitle says.
        strReceivedTitle = title;
        setHtmlTitle(title);

        if (mCurrentPageProgressListener != null) {
            mCurrentPageProgressListener.onReceivedTitle(webView, title);
        }

        if (mPageProgressListener != null) {
            mPageProgressListener.onReceivedTitle(webView, title);
        }
    }

    /**
     * 显示loading;
     */
    private void showLoading() {
        LogUtils.i("showLoading");
        // The load timer restarts on every start. onPageFinished measures from this value.
        loadStartTime = System.currentTimeMillis();
        showIndicator();

        // The loading view is removed and added again on top each time, so it covers the web view
        // and the error view. While it shows, the web view is made INVISIBLE, which keeps its
        // layout while it loads.
        if (mPageLoadingView != null && showPageLoading) {
            WebViewUtils.removeSelfFromParent(mPageLoadingView);
            mWebViewContainer.addView(mPageLoadingView, mRooContainer.getLayoutParams());
            mPageLoadingView.setVisibility(View.VISIBLE);
        }

        if (mPageErrorView != null) {
            mPageErrorView.setVisibility(View.GONE);
        }

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                if (mWebView != null) {
                    if (showPageLoading) {
                        webView.setVisibility(View.INVISIBLE); // 显示 loading 时先隐藏 webView
                    }
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                if (mWebView != null) {
                    if (showPageLoading) {
                        webView.setVisibility(View.INVISIBLE); // 显示 loading 时先隐藏 webView
                    }
                }
            }
        });
    }

    /**
     * Hides the indicator and the loading view; hiding a visible loading view clears
     * showPageLoading, so later loads skip it. Then the error flag decides whether the error view
     * or the web view is shown.
     */
    private void hideLoading() {
        LogUtils.i("showLoading");
        hideIndicator();

        if (mPageLoadingView != null) {
            if (mPageLoadingView.getVisibility() == View.VISIBLE) {
                mPageLoadingView.setVisibility(View.GONE);
                showPageLoading = false;
            }
        }

        if (mWebView != null) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                @Override
                public void onDetect(BridgeWebView webView) {
                    if (webView.isError()) {
                        mPageErrorView.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    if (webView.isError()) {
                        mPageErrorView.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(JsBridgeFragment.class.getSimpleName() + "|" + hashCode());
        // Registers again after onStop; sticky events still held are delivered on registration,
        // while non-sticky events sent during the stop are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        BridgeUtil.onStartCusWebViewHandler(getActivity(), mWebView);
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppStatistics.miniAppPageStayBegin();
        }
    }

    @Override
    public void onStop() {
        // Unregisters, so a stopped page receives no events; pages that are not mini apps get the
        // onHide lifecycle script.
        super.onStop();
        LogUtils.d(JsBridgeFragment.class.getSimpleName() + "|" + hashCode());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BridgeUtil.onStopCusWebViewHandler(getActivity(), mWebView);
        if (mWebkitType != WebkitType.MINI_APP) {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.getLifecycleOnHideJs(), false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } else if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // The unload lifecycle is sent first, while the view and handlers still exist. Then
        // EventBus, handlers, client, the closed listener, the view and the container callbacks
        // are released, in that order.
        if (mWebkitType == WebkitType.MINI_APP) {
            MiniAppPageLifeCycle.UNLOAD.requestMiniAppPageMethod(mWebView);
        } else {
            BridgeUtil.requestJsMethod(mWebView, BridgeUtil.getLifecycleOnUnloadJs(), false);
        }

        LogUtils.d(JsBridgeFragment.class.getSimpleName() + "|" + hashCode());

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        unRegisterWebViewHandler();
        BridgeUtil.unRegisterCusWebViewHandler(getActivity(), mWebView);

        if (mWebViewClient != null) {
            mWebViewClient.release();
        }

        if (mPageClosedListener != null) {
            mPageClosedListener.onWebPageClosed();
        }

        destroyWebView();
        releaseCallback();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Both view types resume and restart timers. The after hook sends SHOW to a visible
            // mini-app page, or the onShow script to other pages.
            MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.onResume();
                    webView.resumeTimers();
                }

                @Override
                public void after(IMaiaWebView maiaWebView) {
                    if (mWebkitType == WebkitType.MINI_APP) {
                        if (isVisible()) {
                            MiniAppPageLifeCycle.SHOW.requestMiniAppPageMethod(mWebView);
                        }
                    } else {
                        BridgeUtil.requestJsMethod(maiaWebView, BridgeUtil.getLifecycleOnShowJs(), false);
                    }
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.onResume();
                    webView.resumeTimers();
                }
            });
        }
    }

    // 进入后台回掉;
    @Override
    public void onPause() {
        super.onPause();

        if (mWebView != null) {
            MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.onPause();
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.onPause();
                }
            });
        }

        // For mini apps, the stay ends on pause only when the page is visible.
        if (mWebkitType == WebkitType.MINI_APP && isVisible()) {
            MiniAppStatistics.miniAppPageStayEnd(appkey, getPath(), getSourcePath());
        }
    }

    /**
     * 统计离线包的运行结果
     */
    private void startWriteEvent(IMaiaWebView webView) {
        // Only offline package URLs are counted. A failed load counts as a bad key when the URL is
        // not a valid offline URL, as a missing package when its file does not exist, and as
        // unknown otherwise; a successful load counts as a run success.
        BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
        if (model != null) {
            if (model.getUrlType() == UrlType.FAST_APP) {
                if (webView.isError()) {
                    if (!BridgeUtil.isValidFastAppUrl(url)) {
                        WebkitSharp.maiaFAppRunFail(appkey, "key", BridgeOffLineStatus.PARAM_APP_KEY_ERROR.getStatus(), BridgeOffLineStatus.PARAM_APP_KEY_ERROR.getMessage());
                    } else if (!BridgeUtil.isFastAppFileExists(url)) {
                        WebkitSharp.maiaFAppRunFail(appkey, "zip", BridgeOffLineStatus.ZIP_NO_EXIST.getStatus(), BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                    } else {
                        WebkitSharp.maiaFAppRunFail(appkey, "other", BridgeOffLineStatus.UNKNOWN_EXCEPTION.getStatus(), BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
                    }

                } else if (webView.isSuccess()) {
                    WebkitSharp.maiaFAppRunSuccess(appkey);
                }
            }
        }
    }

    /*
     * 隐藏错误页面
     */
    private void hidePageError() {
        // Clears the error flag and hides the error wrapper; onPageStarted calls it before loading
        // is shown.
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setError(false);
                mPageErrorView.setVisibility(View.GONE);
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.setError(false);
                mPageErrorView.setVisibility(View.GONE);
            }
        });
    }

    /*
     * 显示页面网络错误
     */
    private void showPageNetError(int errorCode) {
        // The message text is set only when the error view contains tv_webkit_error_txt; custom
        // views without it keep their own text.
        showPageError(mNetErrorView);
        TextView textView = (TextView) mNetErrorView.findViewById(R.id.tv_webkit_error_txt);
        if (textView != null) {
            textView.setText("网络异常，请检查网络(" + errorCode + ")");
        }
    }

    /*
     * 显示页面服务端错误
     */
    private void showPageServiceError(int errorCode) {
        showPageError(mServiceErrorView);
        TextView textView = (TextView) mServiceErrorView.findViewById(R.id.tv_webkit_error_txt);
        if (textView != null) {
            textView.setText("服务器加载异常(" + errorCode + ")");
        }
    }

    /*
     * 显示页面错误
     */
    private void showPageError(View view) {
        // The wrapper is emptied before the chosen view goes in, so only one error view shows, and
        // the web view is hidden with GONE.
        WebViewUtils.removeSelfFromParent(view);
        WebViewUtils.removeAllChild(mPageErrorView);

        mPageErrorView.addView(view, mRooContainer.getLayoutParams());
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                webView.setVisibility(View.GONE);
                mPageErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                webView.setVisibility(View.GONE);
                mPageErrorView.setVisibility(View.VISIBLE);
            }

        });
    }

    /*
     * 销毁webview;
     */
    public void destroyWebView() {
        // Detaches the view, stops it, disables JavaScript, blanks the content and clears history
        // before destroying it. Any Throwable from destroy is logged, so onDestroy carries on.
        if (mWebView == null) {
            return;
        }

        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();

                mWebViewContainer.removeView(webView);
                try {
                    webView.destroy();
                } catch (Throwable ex) {
                    LogUtils.e(ex);
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();

                mWebViewContainer.removeView(webView);
                try {
                    webView.destroy();
                } catch (Throwable ex) {
                    LogUtils.e(ex);
                }
            }
        });
    }

    @Override
    public void lockBack(boolean isOpen) {
        isLockBack = isOpen;
    }

    // 释放尚未开始加载的页面信息
    private void webViewClean() {
        // Releases the tagged WebLoadInfo only if its page has not started; a load that has
        // started keeps its info.
        MaiaWebViewProvider.getInstance().detect(mWebView, new DetectInterceptAdapter() {

            @Override
            public void onDetect(BridgeWebView webView) {
                WebLoadInfo loadInfo = WebViewUtils.getWebViewTag(webView);
                if (loadInfo != null && !loadInfo.isPageStarted()) {
                    loadInfo.release();
                }
            }

            @Override
            public void onDetect(BridgeX5WebView webView) {
                WebLoadInfo loadInfo = WebViewUtils.getWebViewTag(webView);
                if (loadInfo != null && !loadInfo.isPageStarted()) {
                    loadInfo.release();
                }
            }
        });
    }

    private void releaseCallback() {
        // Resets only the three plain view callbacks in the shared container, so later pages fall
        // back to the default views; the config view callbacks are kept.
        BundleHandlerContainer.getInstance().setCreateLoadingViewCallback(null);
        BundleHandlerContainer.getInstance().setCreateNetErrorViewCallback(null);
        BundleHandlerContainer.getInstance().setCreateServiceErrorViewCallback(null);

        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }
    }

    /**
     * The script is sent before back handling, which may close the page.
     */
    private void back(String js) {
        /**
         * 页面回调数据给H5
         */
        BridgeUtil.requestJsMethod(mWebView, js, false);
        onBackPressed();
    }

    /**
     * 展示更多菜单
     */
    private void clickOptionView() {
        // A mini app shows its own name and icon, falling back to the values cached by appkey;
        // other pages use the option dialog fields. The selected position decides the action: 2
        // restarts the mini app, 1 reloads, and any other position runs the item's js with code 0.
        if (optionItemModels == null || optionItemModels.isEmpty()) {
            optionItemModels = new ArrayList<>();
        }

        MiniAppMoreOptionsModel miniAppMoreOptionsModel = new MiniAppMoreOptionsModel();
        if (mWebkitType == WebkitType.MINI_APP) {
            miniAppMoreOptionsModel.setMiniAppIcon(!TextUtils.isEmpty(miniAppIcon) ? miniAppIcon : MiniAppUtils.getCacheMiniAppIcon(appkey));
            miniAppMoreOptionsModel.setMiniAppName(!TextUtils.isEmpty(miniAppName) ? miniAppName : MiniAppUtils.getCacheMiniAppName(appkey));
        } else {
            miniAppMoreOptionsModel.setMiniAppIcon(optionDialogIcon);
            miniAppMoreOptionsModel.setMiniAppName(optionDialogTitle);
        }
        miniAppMoreOptionsModel.setWebkitType(mWebkitType);

        miniAppMoreOptionsModel.setOptions(optionItemModels);

        MiniAppMoreOptionsDialogFragment.show(getChildFragmentManager(), miniAppMoreOptionsModel, new MiniAppMoreOptionsDialogFragment.OnSelectCallback() {

            @Override
            public void onCancel() {
                LogUtils.e("取消了");
            }

            @Override
            public void onSelectResult(int position, MoreOptionsItemModel bean) {

                if (position == 2) {
                    MiniAppPageManager.getInstance().resetMiniApp(getActivity());
                    MiniAppStatistics.miniAppRestart(getAppkey(), getPath());

                } else if (position == 1) { // 刷新页面
                    reLoad();

                } else {
                    BridgeUtil.requestJsMethod(mWebView, bean.getJs(), null, 0, "成功", false); // 回调js

                }
                LogUtils.e("点击了: index = " + bean.getIndex() + " ,title = " + bean.getTitle());

            }
        });
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        // The window token needs a context and an attached view; without them the method does
        // nothing.
        if (getContext() == null || getView() == null) {
            return;
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
