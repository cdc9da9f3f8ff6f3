package com.calsalia.app.maia.webkit.mini;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.yiguan.Await;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test mini apps: builds a small package (app.js, app.json with a two-tab bar, four pages) as a zip in a temp dir and
 * lists it with the backend stand-in, which serves it; opens it through the app's JsBridgeService.
 */
public final class MiniApps {

    /** app.js: keeps the lifecycle calls it gets in a global list that tests read back. */
    public static final String APP_JS = "var events = [];\n"
            + "var app = { events: {\n"
            + "  onLaunch: function (a) { events.push('launch ' + JSON.parse(a).path); },\n"
            + "  onShow: function (a) { events.push('show'); },\n"
            + "  onHide: function () { events.push('hide'); }\n"
            + "} };\n";

    private MiniApps() {
    }

    /** Builds version {@code versionCode} of the app (and its JS SDK) and lists it with the stand-in. */
    public static JsonObject publish(String appId, String name, int versionCode) throws IOException {
        return publish(appId, name, versionCode, null);
    }

    /** As publish, as a test version that the QR-code string {@code testCode} opens. */
    public static JsonObject publish(String appId, String name, int versionCode, String testCode) throws IOException {
        File dir = Files.createTempDirectory("miniapp").toFile();
        String sdkUrl = BackendServer.origin() + "/packages/maia-jssdk-1.1.0.zip";
        Map<String, String> files = new LinkedHashMap<>();
        files.put("dist/app.js", APP_JS);
        files.put("dist/app.json", "{\"name\": \"" + name + "\", \"libVersion\": \"1.1.0\", \"libDownloadUrl\": \"" + sdkUrl + "\",\n"
                + " \"pages\": [\"pages/index/index\", \"pages/mine/index\", \"pages/detail/index\", \"pages/about/index\"],\n"
                + " \"window\": {\"navigationBarTitleText\": \"" + name + "\"},\n"
                + " \"tabBar\": {\"list\": [{\"text\": \"首页\", \"pagePath\": \"pages/index/index\"},"
                + " {\"text\": \"我的\", \"pagePath\": \"pages/mine/index\"}]}}");
        for (String page : new String[] {"index", "mine", "detail", "about"}) {
            files.put("dist/pages/" + page + "/index.html", "<html><body>" + page + "</body></html>");
            files.put("dist/pages/" + page + "/index.json", "{\"navigationBarTitleText\": \"" + page + "\"}");
        }
        File zip = zip(new File(dir, appId + "-" + versionCode + (testCode == null ? "" : "-test") + ".zip"), files);
        Map<String, String> sdk = new LinkedHashMap<>();
        sdk.put("maia.js", "window.maia = {};");
        File sdkZip = zip(new File(dir, "maia-jssdk-1.1.0.zip"), sdk);

        JsonObject app = new JsonObject();
        app.addProperty("appId", appId);
        app.addProperty("name", name);
        app.addProperty("icon", "");
        app.addProperty("versionCode", versionCode);
        app.addProperty("file", zip.getAbsolutePath());
        if (testCode != null) {
            app.addProperty("testCode", testCode);
        }
        JsonObject whitelist = new JsonObject();
        whitelist.addProperty("request", "https://api.example;https://data.example");
        whitelist.addProperty("upload", "https://upload.example");
        whitelist.addProperty("download", "https://files.example");
        app.add("whitelist", whitelist);
        BackendServer.data().getAsJsonArray("miniApps").add(app);
        JsonObject lib = new JsonObject();
        lib.addProperty("libVersion", "1.1.0");
        lib.addProperty("file", sdkZip.getAbsolutePath());
        BackendServer.data().getAsJsonArray("miniAppSdks").add(lib);
        return app;
    }

    public static File zip(File zip, Map<String, String> files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** The device's part: the storage permissions a user grants, and free space on the app's storage. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(FileUtils.getRootPath(RuntimeEnvironment.getApplication()), 1 << 20, 1 << 20, 1 << 20);
    }

    /** The mini-app pages (JsBridgeFragments) an activity holds. */
    public static List<JsBridgeFragment> pages(FragmentActivity activity) {
        List<JsBridgeFragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof JsBridgeFragment) {
                pages.add((JsBridgeFragment) f);
            }
        }
        return pages;
    }

    /** Keeps every {@code javascript:} the container runs in a page (the engine would run it). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url != null && url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            } else {
                super.loadUrl(url, headers);
            }
        }
    }

    public static WebView webView(JsBridgeFragment page) {
        return (WebView) page.getWebView();
    }

    /** The page's engine reports the page loaded. */
    public static void finished(JsBridgeFragment page) {
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page sends {@code baiduboxlite://<call>&callback=<cb>}; returns the JSON its callback gets. */
    public static JSONObject call(JsBridgeFragment page, String call) throws InterruptedException {
        WebView webView = webView(page);
        String cb = "cb" + System.nanoTime();
        go(page, "baiduboxlite://" + call + (call.contains("?") ? "&" : "?") + "callback=" + cb);
        String[] reply = new String[1];
        Await.until("the reply to " + call, () -> {
            for (String js : new ArrayList<>(((Scripts) Shadow.extract(webView)).scripts)) {
                if (js.startsWith(cb + "(")) {
                    String arg = js.substring(cb.length() + 1, js.length() - 1);
                    reply[0] = arg.startsWith("'") ? arg.substring(1, arg.length() - 1).replace("\\'", "'") : arg;
                }
            }
            return reply[0] != null;
        });
        return JSON.parseObject(reply[0]);
    }

    /** The page navigates to this URL (a bridge call when it has the bridge's scheme). */
    public static void go(JsBridgeFragment page, String url) {
        WebView webView = webView(page);
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes version 1 of the app, opens it and waits for its first tab page to load; returns that page. */
    public static JsBridgeFragment openLoaded(Activity from, String appId, String name) throws Exception {
        publish(appId, name, 1);
        grantStorage();
        BaseMiniAppActivity mini = open(from, "longfor://" + appId + ".miniapp");
        Await.until("the tab pages", () -> pages(mini).size() == 2);
        JsBridgeFragment index = pages(mini).get(0);
        finished(index);
        return index;
    }

    /** Opens the app as the app's own call does (JsBridgeService.openPageAsMiniApp); returns its first page. */
    public static BaseMiniAppActivity open(Activity from, String url) throws Exception {
        return openController(from, url).get();
    }

    /** As open, keeping the page's controller (the device's part: stopping and restarting it). */
    public static ActivityController<? extends BaseMiniAppActivity> openController(Activity from, String url) throws Exception {
        return launch(start(from, url));
    }

    /** Calls JsBridgeService.openPageAsMiniApp; returns the intent of the page the app starts. */
    public static Intent start(Activity from, String url) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        RouteProvider.getInstance().getService(JsBridgeService.class).openPageAsMiniApp(from, bundle);
        return started();
    }

    /** The intent of the mini-app page the step starts, passing over other starts (e.g. of the home screen). */
    public static Intent started() throws Exception {
        return Await.started("a mini-app page", started -> {
            try {
                return BaseMiniAppActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                return false;
            }
        });
    }

    /** Starts the next mini-app page the app starts. */
    public static ActivityController<? extends BaseMiniAppActivity> next() throws Exception {
        return launch(started());
    }

    public static ActivityController<? extends BaseMiniAppActivity> launch(Intent intent) throws Exception {
        Class<? extends BaseMiniAppActivity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(BaseMiniAppActivity.class);
        ActivityController<? extends BaseMiniAppActivity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The lifecycle calls app.js got so far. */
    public static String appJsEvents(String appId) {
        return MiniAppQuickJSFactor.get(appId).getJSContext().executeStringScript("events.join()", "test.js");
    }
}
