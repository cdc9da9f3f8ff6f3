package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import app.bridge.SingletonState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An OpenInstall wake-up link: brings the running app to the front, or starts it from the splash. */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {

    private static final String LINK = "openinstall-scheme-placeholder://open?channelCode=c1&page=notice";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void wakeUpRoutesByAppState() throws Exception {
        Launcher.signIn("13800000001", 0);
        while (Launcher.nextStarted() != null) { // the screens the sign-in opened besides MainActivity
        }
        assertRoutedTo(EmptyActivity.class, LINK); // running and signed in: the app comes to the front
        assertRoutedTo(EmptyActivity.class, null); // no link data

        SingletonState.instance = null; // a new process: no screen of the app is up
        assertRoutedTo(SplashActivity.class, LINK);
        assertEquals(MainActivity.class, Await.nextActivity().getClass());
    }

    /** Starts the page that a tapped link resolves to (the wake-up page by its class when there is no link). */
    private static void assertRoutedTo(Class<? extends Activity> target, String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class);
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no page takes " + link, found);
            intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        }
        Activity wakeUp = Launcher.launch(intent);
        assertEquals(ParseDeepLinkActivity.class, wakeUp.getClass());
        assertTrue(wakeUp.isFinishing());
        Activity next = Await.nextActivity();
        assertEquals(target, next.getClass());
    }
}
