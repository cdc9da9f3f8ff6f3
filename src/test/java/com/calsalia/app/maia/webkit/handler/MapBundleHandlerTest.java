/*
 * Drives the bundle and map bridge calls from a web page under Robolectric and checks the JSON
 * each callback receives. Each location request is answered by simulating a fix on the shadow
 * LocationManager after the request is made, so the reply carries the coordinates fed in. Each
 * scan request opens a scan-module activity. The helpers raise its preview surface, paint a QR
 * code into a synthetic NV21 preview frame and push that frame through the camera's preview
 * callback. backTo then pauses and resumes the web page, as a device does when the scan page
 * closes, so the next request starts from a page in front.
 */
package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.activity.HWCaptureActivity;
import com.calsalia.app.maia.scancode.activity.HWCustomCaptureActivity;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Launcher;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** The bundle and map bridge calls: gps through both location managers, scanCode through the scan pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class MapBundleHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Runs before each test and applies to the whole application, so it covers both the web page
     * and the scan pages it opens.
     */
    @Before
    public void grantPermissions() throws Exception {
        // the user accepts each prompt for what the manifest declares (a device refuses the rest)
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the app's manifest requests, read back through
        // PackageManager with GET_PERMISSIONS. Location and camera requests therefore succeed,
        // while any permission the manifest does not list stays refused.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void restoreAnimations() {
        // The custom scan part of gpsAndScanCode turns real view animations on through a global
        // flag. Resetting it after every test keeps it from carrying into later tests, even when
        // that test fails partway through.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void gpsAndScanCode() throws Exception {
        Page page = Page.openFromHome();
        LocationManager locations = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so either location path can deliver a fix. The test feeds a
        // GPS fix for bundle/gps and a NETWORK fix for map/gps.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is simulated only after this request is made, so the reply reflects an update
        // delivered while the request is waiting. maxWaitTime gives it up to 10000 ms.
        page.go("baiduboxlite://bundle/gps?maxWaitTime=10000&callback=gps");
        shadowOf(locations).simulateLocation(location(LocationManager.GPS_PROVIDER, 30.25, 120.16));
        // The coordinates come back as strings in data, and 30.25 and 120.16 arrive unchanged.
        JSONObject gps = page.reply("gps").getJSONObject("data");
        assertEquals("30.25", gps.getString("latitude"));
        assertEquals("120.16", gps.getString("longitude"));
        page.go("baiduboxlite://map/gps?maxWaitTime=10000&callback=map");
        shadowOf(locations).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 31.5, 121.4));
        assertEquals("31.5", page.reply("map").getJSONObject("data").getString("latitude"));
        page.go("baiduboxlite://bundle/gps?maxWaitTime=10000&callback=gps2"); // a later request gets the new fix
        shadowOf(locations).simulateLocation(location(LocationManager.GPS_PROVIDER, 30.3, 120.2));
        assertEquals("30.3", page.reply("gps2").getJSONObject("data").getString("latitude"));

        // the default scan page: a QR code in front of the camera
        page.go("baiduboxlite://bundle/scanCode?isShowInput=1&callback=scan");
        // Waits for a start inside the scan module's package and launches it. With no libraryType,
        // that start is the ZXing-based HWCaptureActivity.
        Activity scan = scanPage();
        assertEquals(HWCaptureActivity.class, scan.getClass());
        // zxingCamera has to run first: raising the surface makes this page open its camera, and
        // the test needs that Camera to drive its preview callback.
        showCode(scan, zxingCamera(scan), "WO-2024-001");
        JSONObject scanned = page.reply("scan").getJSONObject("data");
        // A code decoded from the camera is reported with format 1. The typed-in path below
        // reports 3.
        assertEquals(1, scanned.getIntValue("format"));
        assertEquals("WO-2024-001", scanned.getString("content"));
        // The scan page finishes itself after a successful read. backTo then brings the web page
        // back to the front before the next scanCode request.
        assertTrue(scan.isFinishing());
        backTo(page);

        // the manual-input dialog, then back: cancel 1000
        page.go("baiduboxlite://bundle/scanCode?isShowInput=1&callback=typed");
        scan = scanPage();
        // The input icon opens the manual-entry dialog, which is then fetched as the most recently
        // shown dialog.
        scan.findViewById(R.id.iv_input_code).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.scan_code_dialog_edit)).setText("A123");
        // Confirming sends the typed text as the result, and that path reports format 3 rather
        // than the camera's 1.
        input.findViewById(R.id.scan_code_dialog_confirm).performClick();
        assertEquals(3, page.reply("typed").getJSONObject("data").getIntValue("format"));
        backTo(page);
        page.go("baiduboxlite://bundle/scanCode?callback=back");
        scan = scanPage();
        // Pressing back with no code read ends the request with status 1000 instead of data.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("1000", page.reply("back").getString("status"));
        backTo(page);

        // libraryType=1: the Huawei custom page; scanCodeClose closes it
        ShadowView.setUseRealViewAnimations(true); // the page's endless scan-line animation runs with drawing, not with idle()
        // libraryType=1 selects HWCustomCaptureActivity in place of the ZXing page, as the class
        // assertion that follows confirms.
        page.go("baiduboxlite://bundle/scanCode?libraryType=1&type=1&callback=custom");
        scan = scanPage();
        assertEquals(HWCustomCaptureActivity.class, scan.getClass());
        // A null camera tells showCode to find this page's camera and scan box inside its remote
        // view.
        showCode(scan, null, "EQ-77");
        assertEquals("EQ-77", page.reply("custom").getJSONObject("data").getString("content"));
        // scanCodeClose is a synchronous call. Its status 0 says the request was accepted, and
        // isFinishing confirms the scan page really closed.
        assertEquals("0", page.call("bundle/scanCodeClose?libraryType=1").getString("status"));
        assertTrue(scan.isFinishing());
    }

    /** The Mine tab's scan icon, through the same service: a URL opens the web container, other text shows a toast. */
    @Test
    public void mineScanIconOpensUrlOrToasts() throws Exception {
        // Signs in through the test launcher and returns the main activity. Its bottom navigation
        // is then switched to the Mine tab.
        Activity main = Launcher.signIn("13800000001", 0);
        ((BottomNavigationView) main.findViewById(com.calsalia.app.yiguan.R.id.bnv_home))
                .setSelectedItemId(com.calsalia.app.yiguan.R.id.navigation_mine);
        // Lets the tab switch settle so the Mine views, iv_scan among them, exist before they are
        // looked up.
        Page.idle();
        View scanIcon = main.findViewById(com.calsalia.app.yiguan.R.id.iv_scan);
        scanIcon.performClick();
        Activity scan = scanPage();
        showCode(scan, zxingCamera(scan), "https://portal.example/fe-admin/task?id=7");
        // Passes over other starts until one carries the scanned text as its url extra, then
        // launches it. The assertions check that it is JsBridgeActivity and that the URL arrived
        // unchanged.
        Activity web = Launcher.launch(Await.started("the page of the code",
                i -> "https://portal.example/fe-admin/task?id=7".equals(i.getStringExtra("url"))));
        assertEquals(JsBridgeActivity.class, web.getClass());
        assertEquals("https://portal.example/fe-admin/task?id=7", web.getIntent().getStringExtra("url"));

        // The same icon is used again on the same main activity, without signing in a second time.
        scanIcon.performClick();
        scan = scanPage();
        showCode(scan, zxingCamera(scan), "HELMET-0042");
        // Text that is not a URL starts no page. Await.until polls until a toast showing that
        // exact text has appeared.
        Await.until("the toast", () -> ShadowToast.showedToast("HELMET-0042"));
    }

    /** The scan page the step opens (a page of the scan module), passing over other starts. */
    private static Activity scanPage() throws Exception {
        // Matches on the component class name beginning with the scan package name plus a dot.
        // Both HWCaptureActivity and HWCustomCaptureActivity qualify, and starts of other pages
        // are skipped.
        return Launcher.launch(Await.started("the scan page",
                i -> i.getComponent().getClassName().startsWith(HWCaptureActivity.class.getPackage().getName() + ".")));
    }

    /** The page comes to the front again once the scan page has closed, as on a device. */
    static void backTo(Page page) {
        // The activity's own Instrumentation is read from its private field, so onPause and then
        // onResume arrive through the same calls the framework makes. idle then runs whatever the
        // resume posted.
        android.app.Instrumentation instrumentation = ReflectionHelpers.getField(page.activity, "mInstrumentation");
        instrumentation.callActivityOnPause(page.activity);
        instrumentation.callActivityOnResume(page.activity);
        Page.idle();
    }

    /**
     * Builds a fix for the given provider with its time set to the current wall-clock time.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The ZXing page's camera, opened once its preview surface is there. */
    static Camera zxingCamera(Activity scan) {
        // Fires surfaceCreated on every SurfaceView under the decor view, which opens the ZXing
        // page's camera. The camera is then read from the CameraManager singleton's private
        // mCamera field.
        surfaceCreated(scan.getWindow().getDecorView());
        return ReflectionHelpers.getField(CameraManager.get(), "mCamera");
    }

    /** The code in front of the camera: the surface comes up and a preview frame (NV21) shows the code. */
    static void showCode(Activity scan, Camera camera, String text) throws Exception {
        // Surface callbacks run on every call. For the ZXing page this is a second surfaceCreated
        // after the one in zxingCamera.
        surfaceCreated(scan.getWindow().getDecorView());
        // -1 marks a value not chosen yet. If it stays -1, the defaults below centre a code as
        // tall as the frame.
        int cx = -1, cy = -1, size = -1;
        if (camera == null) { // the Huawei page reads its scan box only: the code is held there
            View view = ((HWCustomCaptureActivity) scan).mRemoteView;
            camera = ReflectionHelpers.getField(view, "mCamera");
            Camera.Size preview = camera.getParameters().getPreviewSize();
            android.graphics.Rect box = ReflectionHelpers.getField(view, "mBoundingBox");
            // The preview is rotated against the view. The box's vertical centre, scaled by
            // preview width over view height, gives the frame x. The horizontal centre, mirrored
            // from the right edge and scaled by preview height over view width, gives the frame y.
            cx = (int) ((box.top + box.bottom) / 2f * preview.width / view.getHeight());
            cy = (int) ((view.getWidth() - (box.left + box.right) / 2f) * preview.height / view.getWidth());
            // The code spans 80% of the box width in frame pixels, so it sits inside the box.
            // Example: a box from 240 to 840 in a 1080-wide view with preview height 720 gives 600
            // * 0.8 * 720 / 1080 = 320.
            size = (int) (box.width() * 0.8f * preview.height / view.getWidth());
        }
        Camera.Size preview = camera.getParameters().getPreviewSize();
        int w = preview.width, h = preview.height;
        // Without a box the code is h pixels square and centred. For a 640x480 preview this gives
        // size 480, cx 320 and cy 240, so the code covers rows 0 to 479 and columns 80 to 559.
        size = size > 0 ? size : h;
        cx = cx >= 0 ? cx : w / 2;
        cy = cy >= 0 ? cy : h / 2;
        // The code is encoded at size by size, so each matrix cell maps to one frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // An NV21 frame is a full Y plane of w*h bytes followed by an interleaved VU plane of
        // w*h/2 bytes. A 640x480 preview gives 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 255 makes the background white.
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so only the Y plane carries the code.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    // Each dark module is written as luma 0 at row * w + column, with the code's
                    // top-left corner at (cx - size/2, cy - size/2).
                    frame[(cy - size / 2 + y) * w + cx - size / 2 + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the page registered. idle lets the decode and
        // the callback reply run.
        shadowOf(camera).invokePreviewCallback(frame);
        Page.idle();
    }

    /**
     * Walks the view tree depth-first and calls every registered SurfaceHolder callback on each
     * SurfaceView it finds, since the shadow surface never raises them by itself.
     */
    private static void surfaceCreated(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceCreated(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
