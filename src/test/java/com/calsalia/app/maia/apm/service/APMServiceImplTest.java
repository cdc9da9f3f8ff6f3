package com.calsalia.app.maia.apm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import backend.BackendServer;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The APM (Tingyun) agent as Maia's enableAPM starts it when the user accepts the privacy terms at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class APMServiceImplTest {

    @Rule
    public final Backend backend = new Backend();

    /** The agent starts with the manifest's APM key, host for MAIA_APM_ENV and channel; the start counts a UV visit. */
    @Test
    public void enableApmStartsTheAgentWithTheMetaDataKeysAndCountsAVisit() throws Exception {
        Launcher.signIn("13800000001", 0);

        // the context ARouter gave the APM service (the application of the process's first start)
        Context app = ((APMServiceImpl) RouteProvider.getInstance().getService(APMService.class)).mContext;
        SharedPreferences agent = app.getSharedPreferences("nbs_standin", Context.MODE_PRIVATE);
        assertTrue(agent.getBoolean("started", false));
        assertEquals("MAIA_APM_APP_KEY_PLACEHOLDER", agent.getString("licenseKey", null));
        assertEquals("monitor.example", agent.getString("redirectHost", null)); // "prod": not the test env "1"
        assertEquals("official", agent.getString("channel", null));
        assertEquals(511, agent.getInt("startOption", 0));
        Await.until("the UV visit", () -> BackendServer.data().getAsJsonArray("uvVisits").size() == 1);
        JsonObject visit = BackendServer.data().getAsJsonArray("uvVisits").get(0).getAsJsonObject();
        assertEquals("MAIA_APM_APP_KEY_PLACEHOLDER", visit.get("appId").getAsString());
        assertEquals(PhoneUtils.getDeviceId(app), visit.get("deviceId").getAsString());
        assertEquals("", visit.get("userId").getAsString());
    }
}
