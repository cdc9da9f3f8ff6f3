package com.calsalia.app.maia.base.common.provider;

import android.app.Application;

import h.a.a.a.c.a;
import h.a.a.a.c.e_2;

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
            synchronized (a.class) {
                e_2.e();
            }
            synchronized (a.class) {
                e_2.d();
            }
        }

        a.c(app);
    }

    public <S> S getService(String serviceName) {
        // The unchecked cast means a wrong S fails only where the result is used.
        return (S) a.b().a(serviceName).b();
    }

    public <S> S getService(Class<S> serviceName) {
        return a.b().e(serviceName);
    }

    public void inject(Object object) {
        a.b();
        e_2.c(object);
    }

    public Application app;

    private RouteProvider() {

    }

    /**
     * The holder class creates the singleton lazily, on first getInstance(), and class loading
     * makes this thread-safe.
     */
    public static final class InstanceHolder {
        public static final RouteProvider INSTANCE = new RouteProvider();
    }

    public static final RouteProvider getInstance() {
        return RouteProvider.InstanceHolder.INSTANCE;
    }

    public <T> T getApp() {
        return (T) this.app;
    }

}
