/*
 * Hosts one page of a mini app. It reads the app key, URL, name, icon, version type and page kind
 * from the intent extras, themes itself by page kind, then loads the page, after a
 * storage-permission prompt when one is needed. Entry pages go through MiniAppManager.startLoad,
 * whose callback checks the config, registers it, starts the app's QuickJS runtime and fires
 * LAUNCH and SHOW around showing the entry page. The other kinds hide the tab bar and hand off to
 * MiniAppUtils. Failures show a tips view over the splash and report statistics.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.MiniAppManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJS;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.mini.update.MiniAppUpdateProvider;
import com.calsalia.app.maia.webkit.mini.whitelist.MiniAppWhiteListProvider;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.NavigationView;
import com.calsalia.app.maia.webkit.view.loading.MiniAppSplashView;
import com.calsalia.app.maia.webkit.view.tipsview.TipsViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * buildFragment and pushToPageManager are emptied below, so unlike the parent this activity
 * creates no single fragment and does not register with PageManager.
 */
public class BaseMiniAppActivity extends BaseJsBridgeActivity {

    /**
     * 一级页面权限
     */
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};


    /**
     * Taken from mMiniAppUrl. It is the key used for the cache, config center, QuickJS runtime,
     * page manager and statistics calls.
     */
    public String mMiniAppKey;
    /**
     * Only value 0 triggers MiniAppUpdateProvider.syncData after a successful entry load.
     */
    public int mMiniAppVersionType;
    public String mMiniAppUrl;
    public String mMiniAppName;
    public String mMiniAppIcon;
    public NavigationView mNavigationView;
    public MiniAppSplashView mMiniAppSplashView;
    /**
     * Stays ENTRY_PAG when the intent has no extras.
     */
    public PageCellType mPageCellType = PageCellType.ENTRY_PAG;

    /**
     * 根节点的View
     */
    public ViewGroup mMiniAppRootView;

    /**
     * Activity创建的时候是否加载成功
     */
    public boolean isLoadSuccess = true;

    /**
     * 小程序传递过来的跳转参数
     */
    public Map<String, String> mMiniAppRedirectParameters;

    /**
     * 用于小程序跳转传递的参数
     */
    public MiniAppArgument mArgument;

    public MiniAppArgument getMiniAppArgument() {
        return mArgument;
    }

    public void setMiniAppArgument(MiniAppArgument argument) {
        mArgument = argument;
    }

    public boolean mMiniAppLaunched = false;

    public BaseMiniAppActivity() {
        mMiniAppRedirectParameters = new HashMap<>();
    }

    @Override
    public void onCustomizeArguments() {
        Intent mIntent = getIntent();
        Bundle args = mIntent != null ? mIntent.getExtras() : null;
        if (args != null) {
            // The extra is an ordinal into PageCellType.values(): 0 gives ENTRY_PAG, 1
            // SECONDARY_PAG, 2 RELAUNCH_PAG, 3 REDIRECT_PAG.
            mPageCellType = PageCellType.values()[args.getInt("page_cell_type", 0)];
            mMiniAppVersionType = args.getInt("mini_app_version_type", 0);
            mMiniAppUrl = args.getString("url");
            mMiniAppName = args.getString("mini_app_name", "");
            mMiniAppIcon = args.getString("mini_app_icon", "");
            // The key comes out of the URL, with "" as the fallback.
            mMiniAppKey = BridgeUtil.getAppKeyFromUrl(mMiniAppUrl, "");
            mMiniAppRedirectParameters = MiniAppUtils.getRedirectParameters(mMiniAppUrl);
        }

        // Only a non-blank name or icon is written to MiniAppCache, so a launch that omits them
        // leaves the cached values untouched.
        if (!TextUtils.isEmpty(mMiniAppName.trim())) {
            MiniAppCache.saveName(mMiniAppKey, mMiniAppName);
        }

        if (!TextUtils.isEmpty(mMiniAppIcon.trim())) {
            MiniAppCache.saveIcon(mMiniAppKey, mMiniAppIcon);
        }
    }

    @Override
    public void onCustomizeMyTheme() {
        // Entry pages get the entry style, and the other three kinds share the secondary style.
        if (mPageCellType == PageCellType.ENTRY_PAG) {
            setTheme(R.style.maia_miniapp_entry_activity_style);
        } else {
            setTheme(R.style.maia_miniapp_secondary_activity_style);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.maia_webkit_layout_miniapp_activity;
    }

    @Override
    public void onViewCreated() {
        // This runs inside super.onCreate, before the permission check, so the splash and tab bar
        // exist before any load starts.
        mMiniAppRootView = (ViewGroup) findViewById(R.id.maia_webkit_miniapp_root);
        mMiniAppSplashView = MiniAppUtils.buildLoadingView(mMiniAppRootView, mMiniAppKey, mMiniAppName, mMiniAppIcon, null, this);
        mNavigationView = (NavigationView) findViewById(R.id.maia_webkit_miniapp_navigation);
        // A tab click shows the fragment for that position and path, and records the path with an
        // empty query as the current argument.
        mNavigationView.setOnItemClickListener((tabBarItem, position) -> {
            MiniAppUtils.showTargetFragment(BaseMiniAppActivity.this, position, tabBarItem.getPagePath());
            mArgument.path = tabBarItem.getPagePath();
            mArgument.query = new HashMap<>();
        });
        mMiniAppSplashView.setAppKey(mMiniAppKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission prompt appears only for the DEFAULT root file type on API 23 and up when
        // a permission is still missing. Otherwise the page loads at once.
        if (DirectoryTypeOfUpdate.getRootFileType() == RootFileType.DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            new RxPermissions(this)
                    .request(PERMISSIONS)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            startLoadPage();
                        } else {
                            // On denial the page is never loaded: the splash stops, an error tip
                            // is shown, and the failure is reported with the app's start source.
                            mMiniAppSplashView.stopAnimation();
                            showTipsView("加载失败, 请关闭重试");
                            MiniAppStatistics.miniAppRunFail(mMiniAppKey, (String) MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey), "未开启权限", MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey), MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));
                        }
                    });
        } else {
            startLoadPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a failed load drops the mini app when the activity stops, so a working app stays
        // registered.
        if (!isLoadSuccess) {
            MiniAppPageManager.getInstance().removeMiniApp(mMiniAppKey, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Counts the open pages of this activity class for the current mini app.
            int count = MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(getClass());
            // With a single page, the task is moved to the back instead of finishing, so the mini
            // app stays alive. Deeper pages finish. The back key is consumed either way.
            if (count == 1) {
                MiniAppPageManager.getInstance().moveTaskToBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so the parent's onCreate creates no fragment. Pages are shown through
     * MiniAppUtils instead.
     */
    @Override
    public void buildFragment() {
        // nothing
    }

    @Override
    public void pushToPageManager() {
    }

    /**
     * 显示tips
     *
     * @param text tips
     */
    public void showTipsView(String text) {
        // Reuses the existing splash by setting its error text. A null text is what onStart
        // passes.
        if (mMiniAppSplashView != null) {
            mMiniAppSplashView.setErrorTips(text);
        } else {
            // If there is no splash yet, one is built that already carries the text.
            mMiniAppSplashView = MiniAppUtils.buildLoadingView(mMiniAppRootView, mMiniAppKey, mMiniAppName, mMiniAppIcon, text, this);
        }
        TipsViewUtils.showCustomTipsView(mMiniAppRootView, mMiniAppSplashView);
    }

    /**
     * 隐藏tips
     */
    public void hidTipsView() {
        TipsViewUtils.hideCustomTipsView(mMiniAppRootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 也来响应 fragment 的 onActivityResult
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof JsBridgeFragment) {
                // Only visible fragments receive the result, so hidden tab pages do not act on it.
                if (fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void startRedirectPage() {
        // Redirect, relaunch and secondary pages all hide the tab bar before MiniAppUtils shows
        // them.
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showRedirectPage(this);
    }

    private void startReLaunchPage() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showReLaunchPage(this);
    }

    private void startLoadSecondaryPage() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }
        MiniAppUtils.showSecondaryPage(this);
    }

    private void startLoadEntryPage() {
        // Loads the entry page's config and init script; the result arrives in the callback
        // methods below.
        MiniAppManager.getInstance().startLoad(this, mMiniAppKey, mMiniAppName, mMiniAppIcon, mMiniAppSplashView, mMiniAppVersionType, new MiniAppManager.LoadCallback() {
            @Override
            public void onStart() {
                // Loadading显示
                mMiniAppSplashView.startAnimation();
                // 隐藏错误信息
                showTipsView(null);
            }

            @Override
            public void onFailed(int errorCode, String message, boolean isCache) {
                // Marking the failure makes onStop remove the mini app.
                isLoadSuccess = false;
                mMiniAppSplashView.stopAnimation();
                showTipsView(message);

                // Failures served from cache are not reported to statistics.
                if (!isCache) {
                    MiniAppStatistics.miniAppRunFail(mMiniAppKey, (String) MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey), errorCode + ":" + message, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey), MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));
                }
            }

            @Override
            public void onSuccess(MiniAppConfigModel model, String initJs, boolean isCache) {
                // The checks run in order: app json, supported lib version, then tab entry path.
                // The first one that fails goes to loadError and stops the load.
                if (!model.isValidAppJson()) {
                    loadError("加载失败, 请关闭重试", "appjson 为空");
                    return;
                }
                if (!MiniAppBaseConfig.checkVersionSupport(model.getAppJson().getLibVersion())) {
                    loadError(BridgeManager.getInstance().getWebKitConfig().versionNoSupportMsg, "SDK版本不匹配");
                    return;
                }
                if (TextUtils.isEmpty(model.getTabEntryPagePath())) {
                    loadError("配置出错", "配置出错");
                    return;
                }

                isLoadSuccess = true;
                // Only version type 0 syncs the latest mini app data.
                if (mMiniAppVersionType == 0) {
                    MiniAppUpdateProvider.syncData(mMiniAppKey); // 同步小程序最新数据
                }
                model.setIndexPath(model.getEntryPagePath());
                // The config is registered before the runtime is initialised and before the page
                // is shown, so lookups by key find it.
                MiniAppConfigCenter.addConfig(mMiniAppKey, model);
                MiniAppQuickJS miniAppQuickJS = MiniAppQuickJSFactor.get(mMiniAppKey);
                // The runtime for this key gets the page manager's callback before init runs the
                // script.
                miniAppQuickJS.setIMiniAppCallback(MiniAppPageManager.getInstance().getMiniAppKeyCallback(mMiniAppKey));
                miniAppQuickJS.init(initJs);
                MiniAppArgument miniAppArgument = getMiniAppArgumentByUrl(model.getEntryPagePath());
                setMiniAppArgument(miniAppArgument);
                // LAUNCH fires before the entry page is shown, and SHOW fires after it.
                MiniAppQuickJSFactor.get(mMiniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.LAUNCH, miniAppArgument);
                MiniAppUtils.showEntryPage(BaseMiniAppActivity.this, mMiniAppRedirectParameters, miniAppArgument);

                MiniAppQuickJSFactor.get(mMiniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW, miniAppArgument);
            }
        });
    }

    /**
     * Uses the launch URL's "path" query value when present. That value is parsed as its own
     * message, and its path and query become the argument. Without it, the result is indexPath
     * with an empty query map.
     */
    public MiniAppArgument getMiniAppArgumentByUrl(String indexPath) {
        MiniAppArgument miniAppArgument = new MiniAppArgument();
        Message message = WebViewUtils.creatMessage(mMiniAppUrl);
        String target = message.getQueryMap() == null ? null : message.getQueryMap().get("path");
        if (TextUtils.isEmpty(target)) {
            miniAppArgument.path = indexPath;
            miniAppArgument.query = new HashMap<>();
        } else {
            message = WebViewUtils.creatMessage(target);
            miniAppArgument.path = message.getPath();
            miniAppArgument.query = message.getQueryMap();
        }
        return miniAppArgument;
    }

    /**
     * Same handling as onFailed, except the failure is reported in every case, with errorMsg as
     * the reason.
     */
    private void loadError(String message, String errorMsg) {
        isLoadSuccess = false;
        mMiniAppSplashView.stopAnimation();
        showTipsView(message);
        MiniAppStatistics.miniAppRunFail(mMiniAppKey, (String) MiniAppPageManager.getInstance().getMinAppStartFromSource().get(mMiniAppKey), errorMsg, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey), MiniAppStatistics.getMiniAppNowVersion(mMiniAppKey));
    }

    private void setTaskNameAndIcon() {
        // Task descriptions need API 21. The icon URL is loaded as a bitmap, and once it arrives
        // the recents entry shows the app name with that icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap().load(mMiniAppIcon);
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(mMiniAppName, resource);
                    BaseMiniAppActivity.this.setTaskDescription(td);
                }
            });
        }
    }

    /**
     * 异步刷新本地白名单
     */
    private void startAsyncGetWhiteList() {
        // Refreshes the app's stored white list by key.
        MiniAppWhiteListProvider.getInstance().saveWhiteLists(mMiniAppKey);
    }


    public void startLoadPage() {
        // Only entry pages also set the task description and refresh the white list. The other
        // kinds expect the app to be loaded already.
        switch (mPageCellType) {
            case ENTRY_PAG:
                startLoadEntryPage();
                setTaskNameAndIcon();
                startAsyncGetWhiteList();// 只有一级页面才会被调用
                break;
            case SECONDARY_PAG:
                startLoadSecondaryPage();
                break;
            case RELAUNCH_PAG:
                startReLaunchPage();
                break;
            case REDIRECT_PAG:
                startRedirectPage();
                break;
        }
    }

    public PageCellType getPageCellType() {
        return mPageCellType;
    }

    public NavigationView getNavigationView() {
        return mNavigationView;
    }
}
