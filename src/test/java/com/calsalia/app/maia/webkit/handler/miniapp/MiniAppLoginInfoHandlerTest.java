package com.calsalia.app.maia.webkit.handler.miniapp;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.webkit.AuthCodeInfo;
import com.calsalia.app.maia.webkit.ILoginInfo;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.TokenInfo;
import com.calsalia.app.maia.webkit.UserInfo;
import com.calsalia.library.baselib.ext.MmkvExtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** mauser/* (through the login info the host app registers) and router/* from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class MiniAppLoginInfoHandlerTest {

    @Before
    public void startBackend() {
        BackendServer.start(0);
        System.setProperty(BackendInterceptor.SETTING, BackendServer.origin());
    }

    @After
    public void stopBackend() {
        RouteProvider.getInstance().getService(JsBridgeService.class).setILoginInfo(null);
        System.clearProperty(BackendInterceptor.SETTING);
        BackendServer.stop();
    }

    /** The host app's login info: the signed-in user and token, answered asynchronously as the service expects. */
    private static final class AppLoginInfo implements ILoginInfo {
        final JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);

        @Override
        public UserInfo getUserInfo() {
            UserInfo user = new UserInfo();
            user.mobile = MmkvExtKt.getMmkv().decodeString("user_mobile", "13800000001");
            user.userId = String.valueOf(MmkvExtKt.getMmkv().decodeInt("user_id"));
            return user;
        }

        @Override
        public void refreshToken() {
            service.callbackLoginInfo(new TokenInfo(null, 1002, 401, "登录已过期"));
        }

        @Override
        public void getTokenAsync() {
            service.callbackLoginInfo(new TokenInfo(MmkvExtKt.getMmkv().decodeString("user_access_token"), 0, 200, "ok"));
        }

        @Override
        public boolean getAuthCode(String channel, String bucode, String ext) {
            if (!"wx".equals(channel)) {
                return false;
            }
            service.callbackAuthCodeInfo(new AuthCodeInfo("auth-" + bucode, 0, "成功"));
            return true;
        }
    }

    @Test
    public void loginInfoThroughRegisteredListener() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("1007", page.call("mauser/getUserInfo").getString("status")); // 接入方未实现

        RouteProvider.getInstance().getService(JsBridgeService.class).setILoginInfo(new AppLoginInfo());
        JSONObject user = page.call("mauser/getUserInfo");
        assertEquals("0", user.getString("status"));
        assertEquals("1001", user.getJSONObject("data").getString("userId"));

        JSONObject token = page.call("mauser/getToken");
        assertEquals("0", token.getString("status"));
        assertEquals(MmkvExtKt.getMmkv().decodeString("user_access_token"), token.getString("data"));
        assertEquals("1002", page.call("mauser/getToken?refresh=1").getString("status")); // 刷新token失败

        JSONObject code = page.call("mauser/getAuthCode?channel=wx&bucode=B7");
        assertEquals("0", code.getString("status"));
        assertEquals("auth-B7", code.getJSONObject("data").getString("authCode"));
        assertEquals("1007", page.call("mauser/getAuthCode?channel=sms").getString("status"));
    }

    @Test
    public void routerOnlyInMiniApps() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("1000", page.call("router/navigateTo?url=pages/index").getString("status")); // 当前模式不支持
        assertEquals("1000", page.call("router/navigateToMiniProgram?appId=a1").getString("status"));
    }
}
