/*
 * Signs in, taps the message tab, then fetches DxcServiceImpl through RouteProvider and reads its
 * floating layer directly. One test follows the strip the server asks for through shown, collapsed
 * and tapped states, moving the main looper's clock; the other checks that with no pending
 * evaluation the layer stays null once the check request has gone out. The message tab's selection
 * lives on MainActivity's companion object, so it is reset before each test.
 */
package com.calsalia.app.maia.dxc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import backend.BackendServer;

import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.dxc.view.DxcFloatingLongStripView;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Dxc evaluation strip over the message tab, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DxcServiceImplTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void resetMessageTab() {
        // Resetting through the companion object gives each test the same starting selection,
        // whatever an earlier test left.
        MainActivity.Companion.setMessageSelected(0);
    }

    /** needEval: the strip shows the server's words, collapses after 10 s, and its tap opens the evaluation page. */
    @Test
    public void stripCollapsesAndItsTapOpensTheEvaluation() throws Exception {
        DxcServiceImpl dxc = messageTab("13800000001");
        // The strip is added only after the server's answer comes back, so the test polls until
        // the layer exists and reports itself added.
        Await.until("the strip", () -> dxc.mFloatingLayer != null && dxc.mFloatingLayer.isAdd);
        DxcFloatingLongStripView strip = (DxcFloatingLongStripView) dxc.mFloatingLayer.mContentView;
        assertEquals("您对易管满意吗？点此评价", strip.mTextView.getText().toString());
        // A left margin of 0 means the strip is fully out.
        assertEquals(0, leftMargin(strip));

        // 10_300 ms covers the 10 s wait plus the 200 ms slide with 100 ms to spare; a positive
        // left margin afterwards shows the strip has moved aside.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_300)); // 10 s, then the 200 ms slide
        assertTrue(leftMargin(strip) > 0);

        strip.mContentView.performClick();
        String evaluation = "https://feedback.example/evaluate?sysId=yiguan";
        Activity page = Launcher.launch(Await.started("the evaluation", i -> evaluation.equals(i.getStringExtra("url"))));
        assertEquals(JsBridgeActivity.class, page.getClass());
        assertEquals(evaluation, page.getIntent().getStringExtra("url"));
        // The tap also removes the layer, leaving the field null.
        assertNull(dxc.mFloatingLayer);
    }

    /** No pending evaluation for this user: the check is made and no strip shows. */
    @Test
    public void noEvaluationShowsNoStrip() throws Exception {
        DxcServiceImpl dxc = messageTab("13800000002");
        // The request log proves the check was sent; only after that can the missing strip mean
        // anything.
        Await.until("the check", () -> BackendServer.requests().stream().anyMatch(r -> r.endsWith("/feedbackRecord/checkEvaluate")));
        // A real sleep lets the answer arrive on its network thread; idling the looper then runs
        // whatever it posted.
        Thread.sleep(300); // the answer on its way back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dxc.mFloatingLayer);
    }

    /**
     * Signs in as the given mobile number, taps the message tab and returns the routed service
     * cast to the implementation, whose fields the tests read.
     */
    private static DxcServiceImpl messageTab(String mobile) throws Exception {
        Launcher.signIn(mobile, 0).findViewById(R.id.navigation_message).performClick();
        return (DxcServiceImpl) RouteProvider.getInstance().getService(DxcService.class);
    }

    /**
     * Reads the content view's margin through FrameLayout params, so it holds only while the
     * strip's content sits in a FrameLayout.
     */
    private static int leftMargin(DxcFloatingLongStripView strip) {
        return ((FrameLayout.LayoutParams) strip.mContentView.getLayoutParams()).leftMargin;
    }
}
