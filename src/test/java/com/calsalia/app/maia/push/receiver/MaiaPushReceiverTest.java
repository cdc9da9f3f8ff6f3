/*
 * Acts as the JPush service by sending ACTION_RECEIVE_MESSAGE broadcasts to the app's own package,
 * each described by a "type" extra, then running the main looper so the receiver's work completes.
 * The outcome is read from three places: the push service's custom message listeners, the intents
 * recorded as started, and the jpush_standin preferences that hold the alias and tags. A sign-in
 * before each test sets the alias "1001" that the alias results are expected to restore.
 */
package com.calsalia.app.maia.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.calsalia.app.maia.base.biz.service.IPushService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.OpenClickActivity;
import com.calsalia.app.yiguan.data.block.JPushBlock;
import com.calsalia.app.yiguan.ui.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the JPush service hands to the app's receiver, after a sign-in (which sets the alias). */
@RunWith(RobolectricTestRunner.class)
public class MaiaPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The alias and tags the push SDK holds are read back from this preferences file.
     */
    private final SharedPreferences jpush = app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void signIn() throws Exception {
        Launcher.signIn("13800000001", 0);
    }

    /** A custom message reaches the push service's listeners as JSON; a tap opens the deeplink's component, else the app. */
    @Test
    public void customMessageAndNotificationTaps() throws Exception {
        List<String> received = new ArrayList<>();
        // Each custom message reaches the listener as one JSON string, collected in order.
        RouteProvider.getInstance().getService(IPushService.class).addCustomMessageListener(received::add);
        // The message text and its extra come out as the message and extra keys of one JSON
        // object; the extra stays a plain string, not a nested object.
        deliver(new Intent().putExtra("type", "message").putExtra("message", "任务已更新").putExtra("extra", "{\"noticeId\":9001}"));
        assertEquals(1, received.size());
        JSONObject message = new JSONObject(received.get(0));
        assertEquals("任务已更新", message.getString("message"));
        assertEquals("{\"noticeId\":9001}", message.getString("extra"));

        // With no deeplink the tap starts the app's launcher intent, which resolves to
        // SplashActivity.
        deliver(opened(null));
        Intent launch = Await.started("the app's launch", i -> i.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // A deeplink in intent URI form naming a component in this package opens that component.
        deliver(opened("intent:#Intent;component=" + app.getPackageName() + "/" + OpenClickActivity.class.getName() + ";end"));
        // The started intent's data is a JSON string built from the push: msg_id from msgId,
        // n_extras from the extras, and rom_type 0.
        Intent click = Await.started("the deeplink's page", i -> i.getData() != null && i.getData().toString().contains("58007"));
        assertEquals(OpenClickActivity.class.getName(), click.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        JSONObject data = new JSONObject(click.getData().toString());
        assertEquals("58007", data.getString("msg_id"));
        assertEquals("{\"url\":\"https://portal.example/fe-admin/notice/7\"}", data.getString("n_extras"));
        assertEquals(0, data.getInt("rom_type"));

        // peekNextStartedActivity returns the latest start without removing it, so getting the
        // same object back afterwards means nothing new started.
        Intent latest = shadowOf(app).peekNextStartedActivity(); // the latest start so far
        deliver(opened("yiguan://app/case0")); // not in the intent form: nothing opens
        assertSame(latest, shadowOf(app).peekNextStartedActivity());
    }

    /** Alias and tag results: 6002/6014 set again, 6012 resumes push and sets, 6018 (alias) cleans the tags. */
    @Test
    public void aliasAndTagResultsAsTheirCodesSay() {
        assertEquals("1001", jpush.getString("alias", null)); // MainActivity's setAlias
        // For each code the alias is deleted and confirmed gone, then a result with that code is
        // delivered and the receiver must set "1001" again.
        for (int code : new int[] {6002, 6014}) {
            JPushBlock.INSTANCE.deleteAlias();
            idle();
            assertNull(jpush.getString("alias", null));
            deliver(alias(code));
            assertEquals("1001", jpush.getString("alias", null));
        }
        // With push stopped, a 6012 result must both resume push and set the alias.
        JPushInterface.stopPush(app);
        JPushBlock.INSTANCE.deleteAlias();
        deliver(alias(6012));
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals("1001", jpush.getString("alias", null));

        // Setting then deleting BM2 leaves an empty tag set; a 6002 tags result naming BM2 must
        // put it back.
        JPushBlock.INSTANCE.setTags(Set.of("BM2"));
        JPushBlock.INSTANCE.deleteTags(Set.of("BM2"));
        idle();
        assertTrue(jpush.getStringSet("tags", null).isEmpty());
        ArrayList<String> tags = new ArrayList<>(List.of("BM2"));
        deliver(new Intent().putExtra("type", "tags").putExtra("sequence", 9).putExtra("code", 6002).putStringArrayListExtra("tags", tags));
        assertEquals(Set.of("BM2"), jpush.getStringSet("tags", null));

        // A 6018 alias result clears the tags but leaves the alias as it was.
        deliver(alias(6018));
        assertTrue(jpush.getStringSet("tags", null).isEmpty());
        assertEquals("1001", jpush.getString("alias", null));
    }

    /**
     * An alias result carrying the given code, with a fixed sequence of 9 and the alias "1001".
     */
    private static Intent alias(int code) {
        return new Intent().putExtra("type", "alias").putExtra("sequence", 9).putExtra("code", code).putExtra("alias", "1001");
    }

    /**
     * A notification tap with message id 58007 and the page URL in its extras; a null deeplink is
     * passed on as it is.
     */
    private static Intent opened(String deeplink) {
        return new Intent().putExtra("type", "opened").putExtra("msgId", "58007").putExtra("title", "新任务")
                .putExtra("content", "您有一条新任务").putExtra("extras", "{\"url\":\"https://portal.example/fe-admin/notice/7\"}")
                .putExtra("deeplink", deeplink);
    }

    /** The JPush service hands this on to the app's receiver. */
    private void deliver(Intent intent) {
        // setPackage keeps the broadcast to this app's receivers; Robolectric delivers broadcasts
        // through the main looper, hence the idle straight after.
        app.sendBroadcast(intent.setAction(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName()));
        idle();
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
