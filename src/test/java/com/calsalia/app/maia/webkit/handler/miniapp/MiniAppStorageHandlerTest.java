package com.calsalia.app.maia.webkit.handler.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.mini.MiniApps;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.storage.MiniAppStoreFactory;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The storage handler in mini-app pages (per app key, sync and async, forApp) and the saved domain whitelist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiniApps.Scripts.class)
public class MiniAppStorageHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    @After
    public void removeMiniApps() {
        // MiniAppPageManager is reached through getInstance, so without this step the apps opened
        // here would still be registered when the next test runs.
        MiniAppPageManager.getInstance().removeAllMiniApp();
    }

    @Test
    public void storageIsKeptPerAppAndForAppIsShared() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        JsBridgeFragment demo = MiniApps.openLoaded(main, "demoapp", "工地助手");
        // Two apps are opened from the same activity, so their pages share the process but not
        // their per-app stores.
        JsBridgeFragment other = MiniApps.openLoaded(main, "otherapp", "质量巡检");

        assertEquals(0, MiniApps.call(demo, "storage/setStorage?key=token&data=abc").getIntValue("status"));
        assertEquals("abc", MiniApps.call(demo, "storage/getStorageSync?key=token").getString("data"));
        assertEquals(1005, MiniApps.call(other, "storage/getStorage?key=token").getIntValue("status")); // another app's store
        assertTrue(MiniApps.call(demo, "storage/getStorageInfoSync").getJSONArray("keys").contains("token"));
        assertEquals(1006, MiniApps.call(demo, "storage/setStorageSync?data=x").getIntValue("status")); // no key

        // A value saved by demo through the ForApp calls is read by other, and other's remove also
        // makes demo's read fail with 1005.
        MiniApps.call(demo, "storage/saveForAppSync?key=shared&data=1");
        assertEquals("1", MiniApps.call(other, "storage/getForApp?key=shared").getString("data"));
        MiniApps.call(other, "storage/removeForApp?key=shared");
        assertEquals(1005, MiniApps.call(demo, "storage/getForAppSync?key=shared").getIntValue("status"));

        MiniApps.call(demo, "storage/removeStorageSync?key=token");
        assertEquals(1005, MiniApps.call(demo, "storage/getStorageSync?key=token").getIntValue("status"));
        MiniApps.call(demo, "storage/setStorageSync?key=a&data=1");
        MiniApps.call(demo, "storage/clearStorage");
        // After clearStorage the key list is empty, and getString renders it as the text [].
        assertEquals("[]", MiniApps.call(demo, "storage/getStorageInfo").getString("keys"));
    }

    @Test
    public void whitelistSavedOnOpenGuardsApiUploadDownload() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        JsBridgeFragment demo = MiniApps.openLoaded(main, "demoapp", "工地助手");
        assertTrue(BackendServer.requests().contains("POST /maiaplat-prod/miniapp/mobile/whitelist"));
        // The whitelist stored under white_list_key holds the hosts that publish listed, including
        // the upload host.
        assertTrue(MiniAppStoreFactory.getMiniAppStore("demoapp").getString("white_list_key", "").contains("https://upload.example"));

        // Each list guards only its own call: api.example is a request host but is refused for
        // upload, upload.example is refused for download, and evil.example is in no list.
        int notListed = 2201;
        assertEquals(notListed, status(demo, "network/api?url=https%3A%2F%2Fevil.example%2Fv1%2Fx"));
        assertEquals(notListed, status(demo, "network/upload?url=https%3A%2F%2Fapi.example%2Fup&uploadFiles=%5B%22%2Fa.png%22%5D"));
        assertEquals(notListed, status(demo, "network/download?downloadUrl=https%3A%2F%2Fupload.example%2Fa.txt"));
        // The allowed cases only assert that the status is not 2201; whatever else the request
        // returns is not checked.
        assertNotEquals(notListed, status(demo, "network/api?url=https%3A%2F%2Fdata.example%2Fv1%2Fx"));
        assertNotEquals(notListed, status(demo, "network/upload?url=https%3A%2F%2Fupload.example%2Fup&uploadFiles=%5B%22%2Fa.png%22%5D"));
        assertNotEquals(notListed, status(demo, "network/download?downloadUrl=https%3A%2F%2Ffiles.example%2Fa.txt"));
    }

    /**
     * getIntValue yields 0 when the reply has no status field.
     */
    private static int status(JsBridgeFragment page, String call) throws InterruptedException {
        JSONObject reply = MiniApps.call(page, call);
        return reply.getIntValue("status");
    }
}
