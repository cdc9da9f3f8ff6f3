/*
 * Starts the watermark module by hand after a sign-in: the account is registered, init runs with
 * the AUTO add type, and the next page opened gets an overlay found among the views added to its
 * window manager. A media store provider registered under MediaStore's authority answers with one
 * fresh screenshot, and a change notification on the images URI then leads to a second watermark
 * record being posted with the overlay's key. The Backend rule's "watermarks" array collects the
 * posts in order, index 0 being the page's own mark.
 */
package com.calsalia.app.maia.watermark.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.watermark.drawables.WMColorDrawable;
import com.calsalia.app.maia.watermark.floatingview.WaterMarkFloatingChildView;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The watermark module has no caller in the app: started as a caller would, with WaterMarkHelper.init after the
 * app's start; the overlay over the next page, and a screenshot record posted to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class WaterMarkHelperTest {

    /** The device's media store: the screenshot the user just took. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments and sort are ignored; one row is returned in the caller's column
         * order, so addRow throws unless the projection has exactly two columns.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The timestamp is the current time in seconds, as MediaStore date columns use, so the
            // row reads as just taken.
            cursor.addRow(new Object[]{"/storage/emulated/0/Pictures/Screenshots/Screenshot_20261217.png", System.currentTimeMillis() / 1000});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Insert, delete and update change nothing and report nothing done.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void overlayOnEachPageAndScreenshotPosted() throws Exception {
        Activity main = Page.signIn();
        // The account is registered before init; the posted record must carry it as userAccount.
        WaterMarkHelper.registerUserAccount("13800000001");
        WaterMarkConfig config = WaterMarkConfig.create();
        // AUTO lets the overlay appear on the next page with no explicit add call.
        config.addType = WaterMarkConfig.AddType.AUTO;
        WaterMarkHelper.init(RuntimeEnvironment.getApplication(), config);

        Page page = Page.openFrom(main);
        WindowManager windows = page.activity.getWindowManager();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(v -> v instanceof WaterMarkFloatingChildView).collect(Collectors.toList());
        // Exactly one overlay on the page's window.
        assertEquals(1, overlays.size());
        // The background is set after the overlay is added, so the test polls for it.
        Await.until("the watermark", () -> overlays.get(0).getBackground() instanceof WMColorDrawable);
        String key = ((WMColorDrawable) overlays.get(0).getBackground()).mWMKeyText;
        // The key drawn into the mark is 16 characters long, and the screenshot record must repeat
        // it.
        assertEquals(16, key.length());

        // Registered only after the page is up, so queries made before this point see no
        // screenshot.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
        page.activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The same array object is polled, so it must be the one the server appends to as posts
        // arrive.
        JsonArray posted = BackendServer.data().getAsJsonArray("watermarks");
        Await.until("the upload", () -> posted.size() == 2);
        JsonObject shot = posted.get(1).getAsJsonObject();
        assertEquals("1", shot.get("markType").getAsString()); // the screenshot; 0 is the page's own mark
        assertEquals(key, shot.get("wmKey").getAsString());
        assertEquals("13800000001", shot.get("userAccount").getAsString());
        assertEquals("MAIA_APP_KEY_PLACEHOLDER", shot.get("appKey").getAsString());
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.endsWith("/maia-watermark-prod/watermark/insert")));
    }
}
