/*
 * Tests the offline-package path end to end. The backend server is given a zipped package, and a
 * signed-in user opens the local-offline URL. The test then checks that the WebView client serves
 * the unpacked file, that the cached version advances, that the older unpacked directory is
 * deleted, and that an up-to-date package only causes a version check. The Backend rule gives the
 * test a fresh server. Each publish call appends to its offlinePackages list, so each later open
 * sees a higher version on offer.
 */
package com.calsalia.app.maia.webkit.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniApps;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.library.baselib.ext.CommExtKt;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.calsalia.app.maia.webkit.util.MiniAppStatistics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Offline H5 packages: a newer zip from the stand-in is unpacked, its version recorded, and the page loads locally. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class BridgeOffLineProviderTest {

    /**
     * The first path segment, workorder, matches the fastAppKey that publish registers; the
     * version and file lookups below use that same key.
     */
    private static final String URL = "baiduboxlite://local-offline/workorder/index.html";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void newerPackageIsDownloadedUnpackedAndLoadedLocally() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        MiniApps.grantStorage();
        // Published before the first open, so version 2 is already on offer when the container
        // checks; that open downloads it.
        publish(2);

        Page page = open(main);
        // Calls the client's interception hook directly with a synthetic main-frame GET. The
        // response's bytes must equal the packaged file, which shows the request is answered from
        // disk.
        WebResourceResponse served = shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, request(URL));
        assertEquals("<html>v2</html>", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8)); // the local file
        assertEquals(MiniAppStatistics.WEB_TYPE_FAST, page.fragment.getWebType()); // counted as a fast app
        // The "0" second argument is passed as it stands; the assertion only needs the stored
        // version for workorder.
        assertEquals("2", BridgeOffLineCache.getHtmlVersion("workorder", "0"));
        assertTrue(BackendServer.requests().contains("GET /packages/workorder-2.zip"));

        // Version 3 is added alongside 2. The next open sees a higher versionCode, so it downloads
        // and unpacks again.
        publish(3);
        open(main);
        assertEquals("<html>v3</html>", read(BridgeLocalOfflineModel.getFile(URL)));
        assertEquals("3", BridgeOffLineCache.getHtmlVersion("workorder", "0"));
        // Unpacked versions live in subdirectories named by version under the package's offline
        // directory. Removing the old one is awaited rather than asserted at once, because it may
        // finish after the page loads.
        File old = new File(BridgeUtil.getOpenResourcesAbsolutePath("workorder", DirectoryTypeOfUpdate.OFFLINE), "2");
        Await.until("the old version removed", () -> !old.exists());

        // Counting the requests first isolates exactly those that the next open sends.
        int before = BackendServer.requests().size();
        open(main); // up to date: checked, nothing downloaded
        List<String> sent = BackendServer.requests().subList(before, BackendServer.requests().size());
        // A single-element list shows both that the check ran and that no zip GET followed,
        // because version 3 is already installed.
        assertEquals(Collections.singletonList("POST /openapi/plat-prod/fastGrayRelease/checkVersion"), sent);

        // A key with no published package must fall back to the bundled 404 asset.
        CommExtKt.jumpH5Page(main, "baiduboxlite://local-offline/unknown/index.html", true); // no such package
        Page missing = Page.next();
        Await.until("the not-found page", () -> missing.loads().contains("file:///android_asset/404.html"));
    }

    /** Opens the package's page the way the app opens H5 pages; waits until the container loads it. */
    private static Page open(Activity from) throws Exception {
        // Uses jumpH5Page, the same call used for the missing package, so the container decides
        // whether the page comes from disk.
        CommExtKt.jumpH5Page(from, URL, true);
        Page page = Page.next();
        // The download and unpacking run in the background. Returning before the URL loads would
        // let the version assertions race them.
        Await.until("the local page", () -> page.loads().contains(URL));
        return page;
    }

    /** The engine's request for the page. */
    private static WebResourceRequest request(String url) {
        // Only the URL and the main-frame flag matter here; the other members return fixed neutral
        // values to satisfy the interface.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static void publish(int version) throws Exception {
        // A fresh temp directory per call keeps the zips of different versions apart. The entry
        // records the zip's absolute path.
        File dir = Files.createTempDirectory("offline").toFile();
        File zip = MiniApps.zip(new File(dir, "workorder-" + version + ".zip"),
                Collections.singletonMap("index.html", "<html>v" + version + "</html>"));
        JsonObject entry = new JsonObject();
        entry.addProperty("fastAppKey", "workorder");
        entry.addProperty("versionCode", version);
        entry.addProperty("file", zip.getAbsolutePath());
        // Appends rather than replaces, so after publish(3) both versions are listed; the
        // assertions that follow show the higher versionCode is the one installed.
        BackendServer.data().getAsJsonArray("offlinePackages").add(entry);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
