package com.calsalia.app.maia.sharp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import backend.BackendServer;

import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfEvent;
import com.calsalia.app.maia.sharp.cache.SharpCacheTypeOfRequest;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sharp statistics from their callers (the app-update check, web pages) to the stand-in's report endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class SharpManagerTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void grantPermissions() {
        // network state is granted on install; storage was granted on an earlier run, so MainActivity checks for an update
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Within 3 minutes of the last upload events are kept; the first collection after that uploads them (gzip JSON). */
    @Test
    public void eventsAreKeptThenUploadedOnceTheIntervalHasPassed() throws Exception {
        Activity main = Page.signIn(); // MainActivity's update check writes MaiaAppCheck and MaiaAppCheckSuccess
        SharpCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis()); // the last upload was just now
        Page book = Page.openFrom(main); // a web page: MaiaWKRun
        Await.until("the events kept", () -> collected() && kept().containsAll(List.of("MaiaAppCheck", "MaiaAppCheckSuccess", "MaiaWKRun")));
        assertFalse(BackendServer.requests().contains("POST /api/maia/report/cp"));

        SharpCacheTypeOfRequest.updateRequestTime(System.currentTimeMillis() - 180_000); // 3 minutes later
        book.activity.finish();
        Page.openFrom(main); // the next event
        Await.until("the upload", () -> collected() && kept().isEmpty() && reports().size() >= 4);
        assertTrue(BackendServer.requests().contains("POST /api/maia/report/cp"));
        JsonObject check = reports().stream().filter(r -> r.get("eid").getAsString().equals("MaiaAppCheck")).findFirst().get();
        assertEquals("Maia", check.get("cpf").getAsString());
        assertEquals("MAIA_APP_KEY_PLACEHOLDER", check.get("appKey").getAsString());
        String url = book.activity.getIntent().getStringExtra("url");
        assertTrue(reports().stream().filter(r -> r.get("eid").getAsString().equals("MaiaWKRun"))
                .anyMatch(r -> url.equals(r.getAsJsonObject("attrs").get("url").getAsString())));
    }

    /** The 1 s collection step runs (the main looper's clock moves on). */
    private static boolean collected() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    private static List<String> kept() {
        return SharpCacheTypeOfEvent.getPreSummitDataList().stream().map(SharpCacheEventModel::getEventName).collect(Collectors.toList());
    }

    private static List<JsonObject> reports() {
        return BackendServer.data().getAsJsonArray("sharpReports").asList().stream().map(e -> e.getAsJsonObject()).collect(Collectors.toList());
    }
}
