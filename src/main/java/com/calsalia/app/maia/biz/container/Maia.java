/*
 * Process-wide singleton that sets up the framework in a fixed order. init stores the application,
 * debug flag and base config and initialises routing; each enable call then looks up its module
 * service through the router and initialises it. Every method returns this so calls chain, e.g.
 * getInstance().init(ctx, true).enableHttp(cfg).enableWebKit(wc).
 */
package com.calsalia.app.maia.biz.container;

import android.app.Application;
import android.content.Context;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.biz.service.IPushService;
import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.image.ImageConfig;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.HttpManager;

/**
 * Maia框架容器：init后按需接入各模块，模块服务通过路由获取，未接入的模块跳过
 */
public class Maia {

    /**
     * Set by init and read by every enable method, so init must run first or they receive null.
     */
    public Application mApplication;
    /**
     * Stored so enablePush can pass the debug flag to the push service.
     */
    public boolean mDebug;

    private Maia() {
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    public static final class InstanceHolder {
        public static final Maia INSTANCE = new Maia();
    }

    public static Maia getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化日志、全局配置(应用、AppKey、环境)与路由
     */
    public Maia init(Context context, boolean debug) {
        // Keeps the application context, so a passed Activity is not retained.
        mApplication = (Application) context.getApplicationContext();
        mDebug = debug;
        // Logging and global config come before routing, so later steps can use both.
        LogUtils.initialize(debug);
        GlobalConfig.init(mApplication);
        RouteProvider.getInstance().init(mApplication, debug);
        return this;
    }

    public Maia enableHttp(HttpConfig config) {
        // Called directly, not through the router, so HTTP setup always runs whether or not other
        // modules are present.
        HttpManager.getInstance().init(mApplication, config);
        return this;
    }

    public Maia enableWebKit(WebKitConfig config) {
        // A null service means the module is not included, and the step is skipped without error.
        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);
        if (service != null) {
            service.initWebkit(config, mApplication);
        }
        return this;
    }

    /**
     * 推送服务在路由获取时由init(Context)完成初始化
     */
    public Maia enablePush() {
        IPushService service = RouteProvider.getInstance().getService(IPushService.class);
        if (service != null) {
            // Needs init to have stored mDebug first.
            service.setDebugMode(mDebug);
        }
        return this;
    }

    public Maia enableAPM() {
        APMService service = RouteProvider.getInstance().getService(APMService.class);
        if (service != null) {
            service.initAPM();
        }
        return this;
    }

    public Maia enableDxc() {
        DxcService service = RouteProvider.getInstance().getService(DxcService.class);
        if (service != null) {
            service.initDxc(mApplication);
        }
        return this;
    }

    public Maia enableNFC() {
        NFCService service = RouteProvider.getInstance().getService(NFCService.class);
        if (service != null) {
            service.initNFC(mApplication);
        }
        return this;
    }

    public Maia enableImage(ImageConfig config) {
        ImageService service = RouteProvider.getInstance().getService(ImageService.class);
        if (service != null) {
            service.initImage(mApplication, config);
        }
        return this;
    }
}
