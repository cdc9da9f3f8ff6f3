/*
 * Web container settings held in public fields. They cover X5 kernel use, long-press actions, the
 * title and status bars, orientation, window limits for fast apps and mini programs, supported
 * protocols and login info. create supplies the defaults, and callers set the rest directly.
 */
package com.calsalia.app.maia.base.common.http;

import android.content.pm.ActivityInfo;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.entity.FastAppBuildPackageInfo;
import com.calsalia.app.maia.webkit.ILoginInfo;

import java.util.Collection;
import java.util.List;

public class WebKitConfig {
    public boolean isDebug;
    public boolean isUseX5FileBrowse; //是否使用X5内核的文件浏览，默认不使用
    public boolean enableX5;          // 是否开启优先使用x5内核加载H5，默认开启
    public boolean useX5Webkit;
    public boolean enableX5Success;
    public boolean isInjectLoginJs;   // 是否注入LoginJs,Native向H5提供获取登录用户信息的接口，默认不注入
    public boolean isLongClickCopy;   //是否需要长按复制功能(默认不需要)
    public boolean isLongClickSavePicture; // 是否需要长按保存图片的功能(默认需要)
    public boolean isShowProgressView; //是否显示进度条，默认显示
    public boolean isShowBackTextForTitleBar; //标题栏是否显示“返回”字样
    public boolean isDownloadFileUseCache;    // 下载的文件是否可以写入缓存
    public List<MoreOptionsItemModel> moreOptions; // 更多选项菜单
    public String downPath; // 下载文件保存路径
    public boolean isAllowMac;
    public boolean statusBarLightMode; // 状态栏亮色模式
    public int statusBarColor;         // 状态栏颜色
    public int orientation; // 默认屏幕positive(1)
    public boolean interceptUnauth;

    public Collection<String> protocols; // sdk支持的协议

    public ILoginInfo loginInfo;

    public int fastAppEnv;

    public int miniAppEnv;

    public int floatWindowCount; // 快应用打开窗口的最大数目

    public int miniAppMaxCount; // 小程序打开窗口的最大数目

    public int miniAppPageMaxCount; // 小程序缓存页面的最大数目

    public List<FastAppBuildPackageInfo>  fastAppBuildPackages; //快应用的打包信息

    /**
     * This default comes from the field initializer rather than from create, so it is present even
     * on a config built with new.
     */
    public String versionNoSupportMsg = "SDK版本不匹配";
    public RootFileType rootFileType;

    /**
     * 快应用协议
     */
    public enum FastAppProtocol {
        https,
        longfor
    }

    public FastAppProtocol fastAppProtocol;


    /**
     * Fields not assigned here keep Java defaults. isDebug, isUseX5FileBrowse, useX5Webkit,
     * enableX5Success, isLongClickCopy and isDownloadFileUseCache are false. moreOptions,
     * downPath, protocols, loginInfo and fastAppBuildPackages are null.
     */
    public static WebKitConfig create() {
        WebKitConfig webKitConfig = new WebKitConfig();
        webKitConfig.enableX5 = true;
        webKitConfig.isInjectLoginJs = false;
        webKitConfig.isLongClickSavePicture = true;
        webKitConfig.isShowProgressView = true;
        webKitConfig.isAllowMac = true;
        webKitConfig.statusBarLightMode = false;
        // Stores a color resource id rather than a resolved ARGB value, so it has to be resolved
        // through Resources before it is used as a color.
        webKitConfig.statusBarColor = R.color.maia_base_theme_primary;
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT has the platform value 1, which matches the
        // positive(1) default noted on the field.
        webKitConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        webKitConfig.fastAppProtocol = FastAppProtocol.https;
        // Both environment ids start at -1, while the window limits below get 3, 3 and 10.
        webKitConfig.fastAppEnv = -1;
        webKitConfig.miniAppEnv = -1;
        webKitConfig.floatWindowCount = 3;
        webKitConfig.miniAppMaxCount = 3;
        webKitConfig.miniAppPageMaxCount = 10;
        webKitConfig.rootFileType = RootFileType.DEFAULT;
        webKitConfig.interceptUnauth = false;
        webKitConfig.isShowBackTextForTitleBar=true;
        return webKitConfig;
    }

    public ILoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(ILoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
