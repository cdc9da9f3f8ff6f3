/*
 * Wraps ARouter behind a lazily created singleton. init must run once with the application before
 * getService or inject; in debug builds it turns on ARouter logging and debug mode before
 * initialising. Services are looked up either by route path or by interface class.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 功能描述：路由
 *
 */

public class RouteProvider {

    /**
     * 初始化路由
     *
     * @param app app
     */
    public void init(Application app, boolean isDebug) {
        this.app = app;
        if (isDebug) {
            // 调试模式下的额外开关
            synchronized (ARouter.class) {
                ARouter.openLog();
            }
            synchronized (ARouter.class) {
                ARouter.openDebug();
            }
        }

        ARouter.init(app);
    }

    public <S> S getService(String serviceName) {
        // The cast is unchecked, so a route that yields another type fails with ClassCastException
        // where the result is assigned.
        return (S) ARouter.getInstance().build(serviceName).navigation();
    }

    public <S> S getService(Class<S> serviceName) {
        return ARouter.getInstance().navigation(serviceName);
    }

    public void inject(Object object) {
        ARouter.getInstance()
                .inject(object);
    }

    public Application app;

    private RouteProvider() {

    }

    public static final class InstanceHolder {
        /**
         * Created on the first getInstance() call, when the holder class is loaded.
         */
        public static final RouteProvider INSTANCE = new RouteProvider();
    }

    public static final RouteProvider getInstance() {
        return RouteProvider.InstanceHolder.INSTANCE;
    }

    public <T> T getApp() {
        return (T) this.app;
    }

}
