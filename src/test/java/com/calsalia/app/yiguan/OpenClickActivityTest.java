/*
 * Drives the push-click activity in two situations and checks where a tapped notification leads.
 * The first test launches click intents while the app's screens exist. An https URL must start the
 * web container on that URL and leave one push record on the backend. An app-scheme URL must open
 * MainActivity on page 4 and show its path as a toast. A second app-scheme click starts nothing,
 * and an intent without data finishes at once and starts the splash screen. The second test clears
 * SingletonState to act as a fresh process, so the URL waits in that singleton through splash and
 * main, then opens and is cleared.
 */
package com.calsalia.app.yiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.app.yiguan.ui.activity.SplashActivity;
import com.google.gson.JsonObject;

import app.bridge.SingletonState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A JPush notification click: the pushed URL is opened now (app running) or once MainActivity is up. */
@RunWith(RobolectricTestRunner.class)
public class OpenClickActivityTest {

    /**
     * The URL both tests push; the started intents are matched on their "url" extra, so each
     * Await.started call waits for this exact page.
     */
    private static final String PAGE = "https://portal.example/fe-admin/notice/7";

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void signIn() throws Exception {
        // Each test starts signed in, so the click flows below run for an account that is already
        // signed in.
        Launcher.signIn("13800000001", 0);
    }

    @Test
    public void runningAppOpensTheUrlAndReportsTheClick() throws Exception {
        Launcher.launch(click("7", PAGE));
        Intent web = Await.started("the pushed page", i -> PAGE.equals(i.getStringExtra("url")));
        assertEquals(JsBridgeActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE, web.getStringExtra("url"));
        Await.until("the push record", () -> BackendServer.data().getAsJsonArray("pushRecords").size() == 1);
        JsonObject record = BackendServer.data().getAsJsonArray("pushRecords").get(0).getAsJsonObject();
        // The record holds the message id from the extras ("7" becomes 7) and view status "2" for
        // the click.
        assertEquals(7, record.get("messagePushId").getAsInt());
        assertEquals("2", record.get("viewStatus").getAsString());

        Launcher.launch(click("8", "yiguan://app/case0"));
        Intent main = Await.started("the home", i -> MainActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(4, main.getIntExtra(MainActivity.SELECT_INDEX, -1));
        assertEquals("case0", ShadowToast.getTextOfLatestToast());
        Launcher.launch(click("9", "yiguan://app/case1"));
        // This app-scheme click comes while MainActivity is already started, so no new activity
        // starts and only its toast shows.
        assertNull(Launcher.nextStarted());
        assertEquals("case1", ShadowToast.getTextOfLatestToast());

        Activity empty = Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), OpenClickActivity.class)); // no data
        assertTrue(empty.isFinishing());
        assertEquals(SplashActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
    }

    @Test
    public void notRunningAppKeepsTheUrlUntilMainIsUp() throws Exception {
        // storage was granted on an earlier run: MainActivity goes on to the pending push action
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SingletonState.instance = null; // a new process: no screen of the app is up

        Launcher.launch(click("7", PAGE));
        // With no screen running, the URL is not opened yet but kept in the singleton's name field
        // until MainActivity picks it up.
        assertEquals(PAGE, SingletonState.getInstance().name);
        assertEquals(SplashActivity.class, Await.activity(SplashActivity.class).getClass());
        assertEquals(MainActivity.class, Await.activity(MainActivity.class).getClass());
        Intent web = Await.started("the kept URL", i -> PAGE.equals(i.getStringExtra("url")));
        assertEquals(JsBridgeActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE, web.getStringExtra("url"));
        // Once the page opens the kept name is null again, so a later start of MainActivity does
        // not reopen it.
        assertNull(SingletonState.getInstance().name);
    }

    /** The notification's data as JPush hands it to the click activity. */
    private static Intent click(String messageId, String url) throws Exception {
        JSONObject extras = new JSONObject().put("messageId", messageId).put("url", url);
        // The notification's own fields wrap n_extras, which carries the message id and URL the
        // assertions check; msg_id gets a prefix, so "7" gives "58007".
        JSONObject data = new JSONObject().put("msg_id", "5800" + messageId).put("rom_type", 0)
                .put("n_title", "新任务").put("n_content", "您有一条新任务").put("n_extras", extras);
        return new Intent(RuntimeEnvironment.getApplication(), OpenClickActivity.class)
                .putExtra(OpenClickActivity.KEY_MESSAGE_EXTRA, data.toString());
    }
}
