/*
 * Drives the web container opened from the home tab using Page and Robolectric shadows. It covers
 * title-bar buttons and history, progress and error views, bridge status codes and the host
 * whitelist, tel and sms links, the user agent, long-press image saving, file-chooser results,
 * geolocation prompts and downloads. Each test gets its own backend server through the Backend
 * rule and starts from Page.openFromHome. It then plays the engine's part by calling WebViewClient
 * and WebChromeClient callbacks or shadow hooks directly. The helpers at the end grant permissions
 * and build file-chooser parameters.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web container, as a page opened from the app's home tab ("通讯录") sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class JsBridgeActivityTest {

    /**
     * The page opened from home must land on this URL, as the first test checks.
     */
    private static final String BOOK = "https://portal.example/fe-admin/phoneBook";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void titleBarBackCloseAndHistory() throws Exception {
        Page page = Page.openFromHome();
        assertEquals(BOOK, page.webView.getUrl());
        // The left first slot is back and the left second is close; close stays hidden until the
        // WebView has history.
        View back = page.fragment.titleBar.getLeftFirstBtnView();
        View close = page.fragment.titleBar.getLeftSecondBtnView();
        assertTrue("back shown", back.isShown());
        assertFalse("close hidden on the first page", close.isShown());

        page.started(BOOK);
        page.title("通讯录");
        page.finished(BOOK);
        assertEquals("通讯录", page.titleText()); // htmlTitle 1: the page's title
        // After finished, mawkOnLoad() has been run in the page.
        assertTrue(page.scripts().contains("mawkOnLoad()"));

        // Two history entries make going back possible. The close button only shows once the
        // detail page has finished with that history in place.
        shadowOf(page.webView).pushEntryToHistory(BOOK);
        shadowOf(page.webView).pushEntryToHistory(BOOK + "/detail"); // the page went on to a second page
        page.started(BOOK + "/detail");
        page.title("详情");
        page.finished(BOOK + "/detail");
        assertEquals("详情", page.titleText());
        assertTrue("close shown once the page can go back", close.isShown());

        // With history present, back must call goBack exactly once and leave the activity open.
        page.activity.onBackPressed(); // hardware back walks the page history
        Page.idle();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        // The click goes to the inner name layout, not to the close view itself.
        close.findViewById(R.id.web_action_bar_button_name_layout).performClick(); // 关闭
        Page.idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void progressAndErrorViews() throws Exception {
        Page page = Page.openFromHome();
        page.started(BOOK);
        page.progress(30);
        // The indicator's visibility is awaited rather than asserted at once.
        Await.until("the progress indicator", () -> page.fragment.mIndicatorView.getVisibility() == View.VISIBLE);

        page.error(-2, "net::ERR_NAME_NOT_RESOLVED");
        // The code passed to error() appears in parentheses at the end of the message.
        assertTrue(page.texts().toString(), page.texts().contains("网络异常，请检查网络(-2)"));
        assertFalse(page.webView.isShown());

        page.started(BOOK); // the engine's own start for the failed load only clears the error flag
        page.started(BOOK); // the reload
        page.finished(BOOK);
        assertTrue(page.webView.isShown());
        Await.until("the indicator gone", () -> page.fragment.mIndicatorView.getVisibility() == View.GONE);

        page.started(BOOK);
        // HTTP errors use a separate message carrying the status code.
        page.httpError(404);
        assertTrue(page.texts().toString(), page.texts().contains("服务器加载异常(404)"));
    }

    @Test
    public void bridgeCodesAndWhitelist() throws Exception {
        Page page = Page.openFromHome();
        // 10000 comes back for an unknown handler name, and 10001 for a known handler with an
        // unknown path.
        assertEquals("10000", page.call("nosuch/get").getString("status"));
        assertEquals("10001", page.call("navigation/nosuch").getString("status"));

        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);
        // With the whitelist on and only another host listed, calls from portal.example get 9000
        // until that host is added. The finally switches whitelisting off again so later tests are
        // not refused.
        service.addWhiteList(Collections.singletonList("other.example"));
        service.whiteList(true);
        try {
            assertEquals("9000", page.call("navBar/getMode").getString("status")); // portal.example is not listed
            service.addWhiteList(Collections.singletonList("portal.example"));
            assertEquals("0", page.call("navBar/getMode").getString("status"));
        } finally {
            service.whiteList(false);
        }
    }

    @Test
    public void telSmsLinksAndUserAgent() throws Exception {
        Page page = Page.openFromHome();
        // A fixed suffix, compared literally.
        assertTrue(page.webView.getSettings().getUserAgentString()
                .endsWith(" &MAIAWebKit_android_com.calsalia.app.yiguan_1.0.0_1_Default_3.1.4.1"));

        // go returns true when the container handles the URL itself. tel and sms become
        // ACTION_DIAL and ACTION_SENDTO intents with the URL as data, while an ordinary link
        // returns false.
        assertTrue(page.go("tel:10086"));
        Intent dial = Page.startedWith(Intent.ACTION_DIAL);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(page.go("sms:10086"));
        Intent sms = Page.startedWith(Intent.ACTION_SENDTO);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:10086", sms.getDataString());
        assertFalse("an ordinary link loads in the page", page.go(BOOK + "/next"));
    }

    @Test
    public void longPressSavesImage() throws Exception {
        Page page = Page.openFromHome();
        // Granted before the long press, so saving to public storage runs without a permission
        // request in between.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8x8 PNG on disk, so the hit-test URL points at readable image data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The hit test reports an image at that file URI; the long-press listener reads it to
        // offer the save.
        shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                Uri.fromFile(image).toString()));
        // The listener must consume the press by returning true.
        assertTrue(shadowOf(page.webView).getOnLongClickListener().onLongClick(page.webView)); // the user's long press
        Page.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确认 保存图片到本地
        Await.until("the saved toast", () -> ShadowToast.showedToast("保存成功"));
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
        // Exactly one file must land in DCIM/Camera: the saved image.
        assertEquals(1, camera.listFiles().length);
    }

    @Test
    public void fileInputThroughChooser() throws Exception {
        Page page = Page.openFromHome();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // The chooser is invoked with a callback that records the URIs; tapping the dialog's
        // filechooser item then closes the dialog and starts a picker.
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, params("*/*"));
        Page.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.filechooser).performClick(); // 选择文件
        Page.idle();
        assertFalse(dialog.isShowing());
        // The picker is picked out from other started intents by CATEGORY_OPENABLE and must use
        // ACTION_GET_CONTENT.
        Intent pick = page.startedForResult("the file picker", i -> i.hasCategory(Intent.CATEGORY_OPENABLE)).intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri file = Uri.parse("content://com.example.files/doc/1");
        // Returning the result through the activity must deliver the single data URI to the
        // callback.
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        Page.idle();
        assertEquals(1, chosen[0].length);
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void emptyPickerResultGivesNoFiles() throws Exception {
        Page page = Page.openFromHome();
        Uri[][] chosen = new Uri[1][];
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, uris -> chosen[0] = uris, params("*/*"));
        Page.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.filechooser).performClick(); // 选择文件
        Page.idle();
        Intent pick = page.startedForResult("the file picker", i -> i.hasCategory(Intent.CATEGORY_OPENABLE)).intent;

        // Length 0 rather than a null array: an OK result with no data still answers the callback.
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, new Intent()); // neither a uri nor clip data
        Page.idle();
        assertEquals(0, chosen[0].length);
    }

    @Test
    public void pageGeolocationFollowsTheUsersAnswer() throws Exception {
        Page page = Page.openFromHome();
        Boolean[] allowed = new Boolean[1];
        // The Boolean starts null, so an unanswered prompt would show as null rather than false.
        shadowOf(page.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.example",
                (origin, allow, retain) -> allowed[0] = allow);
        Page.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Every requested permission is denied, and the page's callback must then get false.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}); // the user declines
        Page.idle();
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void downloadListenerSavesStandInFile() throws Exception {
        Page page = Page.openFromHome();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String url = "https://api.example/download/safety-rules.pdf";
        // The file is fetched from the backend server at the URL's path, as the request log check
        // confirms.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=safety-rules.pdf",
                "application/pdf", 20);
        Await.until("the download toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件下载完成"));
        // The saved path follows the toast's fixed prefix.
        String path = ShadowToast.getTextOfLatestToast().substring("附件下载完成,保存的路径是:".length());
        assertTrue(new File(path).length() > 0);
        assertTrue(BackendServer.requests().contains("GET /download/safety-rules.pdf"));
    }

    // ------------------------------------------------------------------ the engine's part

    private static void grant(String... permissions) {
        // Robolectric's application shadow grants the permissions for every check that follows.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static WebChromeClient.FileChooserParams params(String accept) {
        // Only getMode and getAcceptTypes carry the test's values. createIntent returns null, so
        // the picker intent checked in the tests is one the container builds itself.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
