package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Backend;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** fastApp/* (grey-release alias and groups of this device, against the stand-in) and wechat/invoice from a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class FastAppHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Reads the first entry of "fastAppDevices" again on each call, so each assertion sees the
     * record as the last bridge call left it.
     */
    private static JsonObject device() {
        return BackendServer.data().getAsJsonArray("fastAppDevices").get(0).getAsJsonObject();
    }

    @Test
    public void aliasAndGroupsOfThisDevice() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("0", page.call("fastApp/registerAlias?appKey=book&alias=pm1001").getString("status"));
        // A comma-separated groups value is stored as an array in the given order: "BM2,east"
        // becomes ["BM2","east"].
        assertEquals("0", page.call("fastApp/registerGroups?appKey=book&groups=BM2,east").getString("status"));
        assertEquals("pm1001", device().get("alias").getAsString());
        assertEquals("[\"BM2\",\"east\"]", device().get("groups").toString());
        // deleteGroups removes only the named groups, leaving ["BM2"].
        assertEquals("0", page.call("fastApp/deleteGroups?appKey=book&groups=east").getString("status"));
        assertEquals("[\"BM2\"]", device().get("groups").toString());
        // Clears both: the alias becomes "" and the groups an empty array.
        assertEquals("0", page.call("fastApp/deleteAliasAndAllGroups?appKey=book").getString("status"));
        assertEquals("", device().get("alias").getAsString());
        assertEquals("[]", device().get("groups").toString());
        assertEquals("0", page.call("fastApp/versionCode").getString("versionCode"));

        // A missing appKey answers 1000, a missing alias 1001, and missing groups 1002.
        assertEquals("1000", page.call("fastApp/registerAlias?alias=x").getString("status"));
        assertEquals("1001", page.call("fastApp/registerAlias?appKey=book").getString("status"));
        assertEquals("1002", page.call("fastApp/registerGroups?appKey=book").getString("status"));
    }

    @Test
    public void wechatInvoiceThroughOpenSdk() throws Exception {
        Page page = Page.openFromHome();
        // With no WeChat package on the device, the call stops at 1000.
        assertEquals("1000", page.call("wechat/invoice?shopId=s1&cardId=c1").getString("status")); // 未安装微信

        PackageInfo wechat = new PackageInfo(); // WeChat installed: the request goes on to it with the manifest's app id
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // the OpenSDK registers the manifest's app id with WeChat, then refuses the request: a card request needs a
        // card sign made with the WeChat ticket, which no part of the app fetches
        assertEquals("1001", page.call("wechat/invoice?shopId=s1&cardId=c1").getString("status")); // 微信拉起失败, not 1002 微信appId未配置
        // findFirst().get() throws NoSuchElementException, and so fails the test, if the
        // registration broadcast was never sent.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())).findFirst().get();
        assertEquals("weixin://registerapp?appid=WECHAT_APP_ID_PLACEHOLDER", register.getStringExtra("_mmessage_content"));
    }
}
