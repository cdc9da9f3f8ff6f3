package com.calsalia.app.yiguan;

import backend.BackendServer;

import com.calsalia.app.maia.base.common.http.BackendInterceptor;

import org.junit.rules.ExternalResource;

/** The backend stand-in for one test, on a free localhost port, with the app's hosts pointed at it. */
public final class Backend extends ExternalResource {

    @Override
    protected void before() {
        BackendServer.start(0);
        System.setProperty(BackendInterceptor.SETTING, BackendServer.origin());
    }

    @Override
    protected void after() {
        System.clearProperty(BackendInterceptor.SETTING);
        BackendServer.stop();
    }
}
