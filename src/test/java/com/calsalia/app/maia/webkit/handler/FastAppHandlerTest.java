package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import com.calsalia.app.maia.base.common.http.BackendInterceptor;
import com.calsalia.app.maia.webkit.Page;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** fastApp/* (grey-release alias and groups of this device, against the stand-in) and wechat/invoice from a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class FastAppHandlerTest {

    @Before
    public void startBackend() {
        BackendServer.start(0);
        System.setProperty(BackendInterceptor.SETTING, BackendServer.origin());
    }

    @After
    public void stopBackend() {
        System.clearProperty(BackendInterceptor.SETTING);
        BackendServer.stop();
    }

    private static JsonObject device() {
        return BackendServer.data().getAsJsonArray("fastAppDevices").get(0).getAsJsonObject();
    }

    @Test
    public void aliasAndGroupsOfThisDevice() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("0", page.call("fastApp/registerAlias?appKey=book&alias=pm1001").getString("status"));
        assertEquals("0", page.call("fastApp/registerGroups?appKey=book&groups=BM2,east").getString("status"));
        assertEquals("pm1001", device().get("alias").getAsString());
        assertEquals("[\"BM2\",\"east\"]", device().get("groups").toString());
        assertEquals("0", page.call("fastApp/deleteGroups?appKey=book&groups=east").getString("status"));
        assertEquals("[\"BM2\"]", device().get("groups").toString());
        assertEquals("0", page.call("fastApp/deleteAliasAndAllGroups?appKey=book").getString("status"));
        assertEquals("", device().get("alias").getAsString());
        assertEquals("[]", device().get("groups").toString());
        assertEquals("0", page.call("fastApp/versionCode").getString("versionCode"));

        assertEquals("1000", page.call("fastApp/registerAlias?alias=x").getString("status"));
        assertEquals("1001", page.call("fastApp/registerAlias?appKey=book").getString("status"));
        assertEquals("1002", page.call("fastApp/registerGroups?appKey=book").getString("status"));
    }

    @Test
    public void wechatInvoiceThroughOpenSdk() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("1000", page.call("wechat/invoice?shopId=s1&cardId=c1").getString("status")); // 未安装微信
    }
}
