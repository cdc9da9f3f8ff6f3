package com.calsalia.app.maia.webkit.handler.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.library.baselib.ext.MmkvExtKt;
import com.tencent.mmkv.MMKV;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** mauser/* (through the app's own login info, registered at Maia's start) and router/* from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class MiniAppLoginInfoHandlerTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void signedInUserAndTokensThroughTheAppsLoginInfo() throws Exception {
        Page page = Page.openFromHome();
        // The test checks and changes the app's tokens through this instance.
        MMKV mmkv = MmkvExtKt.getMmkv();
        JSONObject user = page.call("mauser/getUserInfo");
        assertEquals("0", user.getString("status"));
        assertEquals("1001", user.getJSONObject("data").getString("userId"));
        assertEquals("张三", user.getJSONObject("data").getString("userName"));
        assertEquals("13800000001", user.getJSONObject("data").getString("mobile"));

        JSONObject token = page.call("mauser/getToken");
        assertEquals("0", token.getString("status"));
        // getToken gives back the stored access token unchanged.
        assertEquals(mmkv.decodeString("user_access_token"), token.getString("data"));
        assertEquals("成功", page.call("mauser/getUserInfo").getString("message")); // the token's reply left the success text as it was

        // the main screen's own refresh on its first resume, its tokens saved, before the page asks for one
        Await.until("the main screen's refresh", () -> BackendServer.requests().stream().anyMatch(r -> r.endsWith("/login/refreshAccessToken"))
                && BackendServer.refreshTokenLive(mmkv.decodeString("user_refresh_token")));
        // Keeps this refresh token; the refresh below uses it up.
        String used = mmkv.decodeString("user_refresh_token");
        JSONObject refreshed = page.call("mauser/getToken?refresh=1");
        assertEquals("0", refreshed.getString("status"));
        // The refresh issues a different access token, stores it, and leaves a live refresh token
        // behind.
        assertNotEquals(token.getString("data"), refreshed.getString("data"));
        assertEquals(refreshed.getString("data"), mmkv.decodeString("user_access_token"));
        assertTrue(BackendServer.refreshTokenLive(mmkv.decodeString("user_refresh_token")));

        mmkv.encode("user_refresh_token", used); // taken once: the server refuses it now
        assertEquals("1002", page.call("mauser/getToken?refresh=1").getString("status")); // 刷新token失败
        assertEquals("1007", page.call("mauser/getAuthCode?channel=wx&bucode=B1").getString("status")); // 接入方未实现

        mmkv.clear(); // nobody signed in
        assertEquals("1000", page.call("mauser/getUserInfo").getString("status")); // 获取用户信息失败
        assertEquals("1003", page.call("mauser/getToken").getString("status")); // token返回空
    }

    @Test
    public void routerOnlyInMiniApps() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("1000", page.call("router/navigateTo?url=pages/index").getString("status")); // 当前模式不支持
        assertEquals("1000", page.call("router/navigateToMiniProgram?appId=a1").getString("status"));
    }
}
