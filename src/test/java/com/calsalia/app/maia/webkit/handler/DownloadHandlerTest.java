/*
 * Each test opens the phone book page through Page and drives download, file and resource bridge
 * calls against the Backend rule's server. download/start answers twice: its callback gets a
 * requestId at once, and finishCallback gets the outcome later. That is why those calls go through
 * go() and wait on each reply by name, while one-reply calls use call(). The status codes after a
 * delete, and while a transfer is held open, show which task states each action accepts.
 */
package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.yiguan.Backend;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** download/*, file/open and resource/delete from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class DownloadHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Runs before each test and grants both storage permissions on the application, so the
     * handlers find them already granted.
     */
    @Before
    public void grantPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE); // the user allows storage
    }

    /**
     * Encodes a URL nested in a bridge query, so that its ":" and "/" become %3A and %2F and
     * cannot split the outer query.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void startQueryOpenAndDelete() throws Exception {
        Page page = Page.openFromHome();
        // go() is used here because call() appends its own callback parameter, and this start
        // names two callbacks itself.
        page.go("baiduboxlite://download/start?downloadUrl=" + enc("https://api.example/download/safety-rules.pdf")
                + "&callback=onStarted&finishCallback=onDone");
        String requestId = page.reply("onStarted").getString("requestId");
        JSONObject done = page.reply("onDone");
        assertEquals("0", done.getString("status"));
        File file = new File(BridgeUtil.getFilePathWithoutScheme(done.getString("downloadPath")));
        // The file on disk must begin with the PDF header, so the bytes served for
        // safety-rules.pdf were written out.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("%PDF-1.4"));

        // The query takes the requestId from the start reply; its first result reports done = 1
        // and a total equal to the file's length on disk.
        JSONObject result = page.call("download/query?requestIds=" + requestId).getJSONArray("results").getJSONObject(0);
        assertEquals(1, result.getIntValue("done"));
        assertEquals(file.length(), result.getLongValue("total"));

        // Opening the downloaded path must start a VIEW intent typed application/pdf; startedWith
        // passes over any other started activities.
        assertEquals("0", page.call("file/open?fileUrl=" + enc(done.getString("downloadPath"))).getString("status"));
        Intent view = Page.startedWith(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());

        // Each check after this line depends on the task having been deleted here.
        assertEquals("0", page.call("download/delete?delType=0&requestId=" + requestId).getString("status")); // 成功
        assertFalse(file.exists());
        assertEquals("1403", page.call("download/resume?requestId=" + requestId).getString("status")); // 该文件已删除
        assertEquals("1304", page.call("download/suspend?requestId=" + requestId).getString("status")); // 该任务已删除
        // Deleting the same task a second time answers 1502, and delType=5 answers 1501.
        assertEquals("1502", page.call("download/delete?delType=0&requestId=" + requestId).getString("status"));
        assertEquals("1000", page.call("download/resume").getString("status")); // requestId非法传参
        assertEquals("1501", page.call("download/delete?delType=5&requestId=" + requestId).getString("status"));
        // With no downloadUrl and no callback, only finishCallback answers.
        page.go("baiduboxlite://download/start?finishCallback=onNoUrl");
        assertEquals("1000", page.reply("onNoUrl").getString("status")); // Url传参非法
    }

    @Test
    public void downloadingCannotBeDeleted() throws Exception {
        Page page = Page.openFromHome();
        // Port 0 lets the system choose a free port. The server accepts the connection but never
        // answers, so the download stays in progress.
        try (ServerSocket slow = new ServerSocket(0)) { // a server that takes its time to answer
            page.go("baiduboxlite://download/start?downloadUrl=" + enc("http://127.0.0.1:" + slow.getLocalPort() + "/big.zip")
                    + "&callback=onStarted&finishCallback=onDone");
            String requestId = page.reply("onStarted").getString("requestId");
            // accept() blocks until the download connects, so each status below is taken while the
            // request is unanswered. Closing the socket and the server ends that download.
            try (Socket held = slow.accept()) {
                // A running download cannot be deleted (1503). After a suspend it can; a second
                // suspend answers 1301.
                assertEquals("1503", page.call("download/delete?delType=0&requestId=" + requestId).getString("status"));
                assertEquals("0", page.call("download/suspend?requestId=" + requestId).getString("status"));
                assertEquals("1301", page.call("download/suspend?requestId=" + requestId).getString("status"));
                assertEquals("0", page.call("download/delete?delType=0&requestId=" + requestId).getString("status"));
            }
        }

        page.go("baiduboxlite://download/start?downloadUrl=" + enc("https://api.example/download/no-such.pdf")
                + "&callback=onMissingStarted&finishCallback=onMissingDone");
        String missing = page.reply("onMissingStarted").getString("requestId");
        // Waiting for the finish reply makes sure the download has failed before it is deleted.
        page.reply("onMissingDone"); // the server answers 404
        assertEquals("0", page.call("download/delete?delType=0&requestId=" + missing).getString("status")); // a failed download can be deleted
    }

    @Test
    public void resourceDeleteAndOpenErrors() throws Exception {
        Page page = Page.openFromHome();
        // network/download answers once, with the saved file's path in the same reply.
        JSONObject down = page.call("network/download?downloadUrl=" + enc("https://api.example/download/safety-rules.pdf"));
        File saved = new File(BridgeUtil.getFilePathWithoutScheme(down.getString("downloadPath")));
        assertTrue(saved.exists());
        // resourceType=2 clears the page's downloads, and result must be true.
        JSONObject cleared = page.call("resource/delete?resourceType=2"); // the page's downloads
        assertEquals("0", cleared.getString("status"));
        assertTrue(cleared.getBooleanValue("result"));
        assertFalse(saved.exists());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // Writes a single byte so the file exists for the delete call.
        Files.write(photo.toPath(), new byte[] {1});
        // resourceType=0 deletes the path given in encodePhotoPath's form; the plain path is
        // refused with 2000.
        assertEquals("0", page.call("resource/delete?resourceType=0&filePath=" + enc(BridgeUtil.encodePhotoPath(photo.getPath())))
                .getString("status"));
        assertFalse(photo.exists());
        assertEquals("2000", page.call("resource/delete?resourceType=0&filePath=" + enc(photo.getPath())).getString("status"));
        // An unknown resourceType answers 2100, type 0 without a filePath answers 2101, and
        // file/open without a fileUrl answers 1000.
        assertEquals("2100", page.call("resource/delete?resourceType=9").getString("status"));
        assertEquals("2101", page.call("resource/delete?resourceType=0").getString("status"));
        assertEquals("1000", page.call("file/open").getString("status"));
    }
}
