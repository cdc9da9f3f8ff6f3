/*
 * Robolectric tests of the container after sdkInit: the first checks the global application, that
 * services resolve by class and by route path to the same instance, the HTTP and WebKit
 * configuration and each module's init flag; the second checks that navigating to the web page
 * route starts CommonWebviewActivity. Each test runs sdkInit itself and uses no backend rule or
 * sign-in.
 */
package com.calsalia.app.maia.biz.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.biz.service.IPushService;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.ui.activity.CommonWebviewActivity;
import com.calsalia.app.maia.dxc.service.DxcServiceImpl;
import com.calsalia.app.maia.image.service.ImageServiceImpl;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.network.biz.service.HttpServiceImpl;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.SdkManagerKt;
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaiaTest {

    /** sdkInit() as the app runs it after the privacy box: Maia's modules start and their services resolve by route. */
    @Test
    public void sdkInitStartsModulesAndRoutesResolve() {
        SdkManagerKt.sdkInit();

        RouteProvider routes = RouteProvider.getInstance();
        // assertSame: GlobalConfig holds the very application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), GlobalConfig.getApplication());
        HttpService http = routes.getService(HttpService.class);
        assertTrue(String.valueOf(http), http instanceof HttpServiceImpl);
        // Looking a service up by path must return the same object as looking it up by class.
        assertSame(http, routes.getService(BaseConstant.ServicePath.SERVICE_HTTP));
        assertSame(routes.getService(JsBridgeService.class), routes.getService(BaseConstant.ServicePath.SERVICE_JSBRIDGE));
        assertTrue(routes.getService(IPushService.class) != null && routes.getService(APMService.class) != null);
        // The HTTP client's base URL and API-key header come from the configuration sdkInit
        // applies.
        assertEquals("https://api.example/biz-edge/biz/", HttpManager.getInstance().getConfig().baseUrl);
        assertEquals("YOUR_GAIA_API_KEY", HttpManager.getInstance().getConfig().headerParams.get("X-Gaia-Api-Key"));
        assertTrue(BridgeManager.getInstance().getWebKitConfig().isLongClickCopy);
        // Both flags are static and set by the DxcServiceImpl and ImageServiceImpl init, so they
        // show those modules started.
        assertTrue(DxcServiceImpl.mServiceInit && ImageServiceImpl.mServiceInit);
    }

    /** A page route starts its activity through ARouter, as the web container opens its pages. */
    @Test
    public void pageRouteStartsItsActivity() throws Exception {
        SdkManagerKt.sdkInit();
        // setup drives a login activity through create, start and resume, giving ARouter a live
        // activity to launch from.
        Activity activity = Robolectric.buildActivity(LoginByAuthCodeActivity.class).setup().get();

        // The activity is passed as the navigation context, so the page is started from it.
        ARouter.getInstance().build(BaseConstant.PagePath.PAGE_WEBVIEW).navigation(activity);

        // The started intent is matched by its component's class name.
        Intent started = Await.started("the page", i -> CommonWebviewActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(CommonWebviewActivity.class.getName(), started.getComponent().getClassName());
    }
}
