/*
 * Exercises network/api, network/upload and network/download from a page opened from the home
 * screen. The requests go to the server run by the Backend rule, and BackendServer records each
 * request as a "METHOD path" line. Each test checks one success path in full. It then breaks one
 * parameter per call and checks the status the handler returns.
 */
package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.Backend;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** network/api, /upload and /download from a page the app opened, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class NetWorkHandlerTest {

    /**
     * The base URL that the api calls below extend with a path.
     */
    private static final String API = "https://api.example/turbo-biz-edge-prod/biz/";

    @Rule
    public final Backend backend = new Backend();

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void apiProxiesRequest() throws Exception {
        Page page = Page.openFromHome();
        // The header parameter is a JSON object passed as a string. The reply wraps the server's
        // body under data, so the server's own data field is data.data.
        JSONObject reply = page.call("network/api?url=" + enc(API + "v1/openApi/action/getAppControlConfig")
                + "&header=" + enc("{\"X-Page\":\"book\"}"));
        assertEquals("0", reply.getString("status"));
        assertEquals(200, reply.getIntValue("statusCode"));
        assertEquals("https://portal.example/fe-admin/phoneBook",
                reply.getJSONObject("data").getJSONObject("data").getString("phoneBookUrl"));

        // An unknown path returns HTTP 404. The handler reports it both as statusCode and as a
        // status of its own.
        JSONObject missing = page.call("network/api?url=" + enc(API + "v1/nosuch"));
        assertEquals("2003", missing.getString("status"));
        assertEquals(404, missing.getIntValue("statusCode"));
        // Each of these calls breaks one parameter and gets its own status: a URL that cannot be
        // parsed, the PATCH method, isSignal=2, a header that is not JSON, and POST data that is
        // not JSON.
        assertEquals("2101", page.call("network/api?url=notaurl").getString("status"));
        assertEquals("2104", page.call("network/api?method=PATCH&url=" + enc(API)).getString("status"));
        assertEquals("1000", page.call("network/api?isSignal=2&url=" + enc(API)).getString("status"));
        assertEquals("2103", page.call("network/api?header=x&url=" + enc(API)).getString("status"));
        assertEquals("2100", page.call("network/api?method=POST&data=x&url=" + enc(API)).getString("status"));
    }

    @Test
    public void uploadThenDownload() throws Exception {
        Page page = Page.openFromHome();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "daily-report.txt");
        // The file holds non-ASCII UTF-8 text. Comparing the downloaded bytes therefore also shows
        // that the upload and download keep the encoding intact.
        Files.write(file.toPath(), "今日施工：3号楼封顶".getBytes(StandardCharsets.UTF_8));
        // uploadFiles is a JSON array of paths in BridgeUtil.encodePhotoPath form. params is a
        // JSON object sent along with the files.
        JSONObject up = page.call("network/upload?url=" + enc("https://api.example/files/upload")
                + "&uploadFiles=" + enc("[\"" + BridgeUtil.encodePhotoPath(file.getPath()) + "\"]") + "&params=" + enc("{\"project\":\"7\"}"));
        assertEquals(up.toString(), "0", up.getString("status"));
        assertEquals("daily-report.txt", up.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("fileName"));

        JSONObject down = page.call("network/download?downloadUrl=" + enc("https://api.example/download/daily-report.txt")
                + "&callbackProgress=onProgress");
        assertEquals(down.toString(), "0", down.getString("status"));
        // downloadPath comes back with a scheme, which getFilePathWithoutScheme strips before the
        // file is opened.
        File saved = new File(BridgeUtil.getFilePathWithoutScheme(down.getString("downloadPath")));
        assertEquals("今日施工：3号楼封顶", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        JSONObject progress = JSONObject.parseObject(page.lastCall("onProgress"));
        assertNotNull(progress);
        assertEquals("2002", progress.getString("status")); // 正在下载
        assertEquals(100, progress.getIntValue("progress"));

        // Leaving out uploadFiles gives one status. A list of ten entries gives a different one.
        assertEquals("2104", page.call("network/upload?url=" + enc("https://api.example/files/upload")).getString("status"));
        assertEquals("2105", page.call("network/upload?url=" + enc("https://api.example/files/upload")
                + "&uploadFiles=" + enc("[\"a\",\"a\",\"a\",\"a\",\"a\",\"a\",\"a\",\"a\",\"a\",\"a\"]")).getString("status"));
        assertEquals("2003", page.call("network/download?downloadUrl=" + enc("https://api.example/download/none.txt")).getString("status"));
        // A savePath containing ".." is rejected with its own status.
        assertEquals("2107", page.call("network/download?savePath=" + enc("../x") + "&downloadUrl=" + enc("https://api.example/download/a"))
                .getString("status"));
        assertTrue(BackendServer.requests().contains("POST /files/upload"));
    }
}
