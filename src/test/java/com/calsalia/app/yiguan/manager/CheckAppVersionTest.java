package com.calsalia.app.yiguan.manager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.R;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.SdkManagerKt;
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import app.update.AppUpdater;
import app.update.UpdateDialogRunnable;
import app.update.listener.ActionListener;
import backend.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckAppVersionTest {
    private final boolean[] noUpdate = new boolean[1];

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // a normal permission, granted on install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        SdkManagerKt.sdkInit();
        // a shown activity on top, with window focus as on a device, for the dialog
        Robolectric.buildActivity(LoginByAuthCodeActivity.class).setup().windowFocusChanged(true);
        // update checks of earlier tests (this JVM is their process too) waited for a focused page: they show their
        // dialogs now and these are closed, so that each step here reads the dialog it caused
        Await.until("the earlier update dialogs", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(UpdateDialogRunnable.class.getName()))));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        AppUpdater updater = AppUpdater.ConfigHolder.instance; // a process singleton: each test is a new install here
        updater.dialog = null;
        updater.downloading = false;
        if (updater.config != null) {
            new File(updater.config.getPath(), updater.config.getFilename()).delete();
        }
    }

    /**
     * The server has 2.0.0: the update dialog shows its notes; its button downloads the apk from the server, the
     * dialog staying open meanwhile, then hands the apk to the installer and closes.
     */
    @Test
    public void newerVersionShowsDialogWhoseButtonDownloadsAndInstallsTheApk() throws Exception {
        new CheckAppVersion(() -> noUpdate[0] = true).upDate();

        Await.until("the update dialog", () -> showing() != null);
        Dialog dialog = showing();
        assertEquals("1. 消息中心改版\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        AppUpdater updater = AppUpdater.ConfigHolder.instance;
        File apk = new File(updater.config.getPath(), updater.config.getFilename());
        dialog.findViewById(R.id.button2).performClick();
        assertTrue(updater.downloading);
        assertTrue(dialog.isShowing());
        assertInstalling(installer());
        Await.until("the file closed", () -> apk.length() == 35);
        assertEquals("stand-in apk bytes for yiguan 2.0.0", new String(Files.readAllBytes(apk.toPath()), UTF_8));
        assertFalse(dialog.isShowing());
        assertFalse(noUpdate[0]);
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        BackendServer.data().getAsJsonArray("appVersions").get(0).getAsJsonObject()
                .addProperty("versionCode", AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));

        new CheckAppVersion(() -> noUpdate[0] = true).upDate();
        ActionListener listener = AppUpdater.ConfigHolder.instance.checkListener;
        boolean[] current = new boolean[1];
        AppUpdater.ConfigHolder.instance.checkListener = new ActionListener() { // records the answer, then the app's own listener
            public void onStart() {
            }

            public void onFail(Exception e) {
                listener.onFail(e);
            }

            public void onSuccess(boolean isNewVersion) {
                current[0] = !isNewVersion;
                listener.onSuccess(isNewVersion);
            }
        };

        Await.until("the end of the check", () -> noUpdate[0]);
        assertTrue(current[0]);
        assertNull(showing());
    }

    /**
     * forceUpdate: only the confirm button. The server's apk (a package with its versionCode 200) goes to the installer
     * once downloaded; as it stays downloaded, the next check offers "立即安装", which hands it on again.
     */
    @Test
    public void forcedUpdateInstallsTheDownloadedApk() throws Exception {
        byte[] apk; // built by aapt from a manifest of com.calsalia.app.yiguan with versionCode 200
        try (InputStream in = getClass().getResourceAsStream("/app/update/yiguan-2.0.0.apk")) {
            apk = in.readAllBytes();
        }
        JsonObject version = BackendServer.data().getAsJsonArray("appVersions").get(0).getAsJsonObject();
        version.addProperty("forceUpdate", 1);
        version.addProperty("fileBase64", Base64.getEncoder().encodeToString(apk));

        new CheckAppVersion(() -> noUpdate[0] = true).upDate();
        Await.until("the forced update dialog: no cancel button", () -> showing() != null
                && showing().findViewById(R.id.button1).getVisibility() == View.GONE);
        Dialog dialog = showing();
        assertEquals("立即升级", ((TextView) dialog.findViewById(R.id.button2)).getText().toString());
        dialog.findViewById(R.id.button2).performClick();
        AppUpdater updater = AppUpdater.ConfigHolder.instance;
        assertInstalling(installer()); // once downloaded
        Await.until("the file closed", () -> updater.isDownloadedVersion(200));

        new CheckAppVersion(() -> noUpdate[0] = true).upDate(); // the next check finds the apk downloaded
        Await.until("the install dialog", () -> showing() != null && showing() != dialog);
        Dialog install = showing();
        assertEquals(View.GONE, install.findViewById(R.id.button1).getVisibility());
        TextView confirm = install.findViewById(R.id.button2);
        assertEquals("立即安装", confirm.getText().toString());
        confirm.performClick();

        assertInstalling(installer());
        assertFalse(noUpdate[0]);
    }

    /** The dialog on screen, or null. */
    private static Dialog showing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** The next install request the app starts. */
    private static Intent installer() throws InterruptedException {
        Intent[] started = new Intent[1];
        Await.until("the installer", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        return started[0];
    }

    /** The downloaded apk, handed to the installer through the FileProvider. */
    private static void assertInstalling(Intent installer) {
        assertEquals("application/vnd.android.package-archive", installer.getType());
        Uri uri = installer.getData();
        assertEquals("content://com.calsalia.app.yiguan.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app's files dir (the updater singleton may keep the files dir of an earlier test's app)
        assertTrue(uri.getPath(), uri.getPath().endsWith("files/AppUpdater/MAIA_APP_KEY_PLACEHOLDER/AppUpdater.apk"));
    }
}
