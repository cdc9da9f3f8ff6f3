package com.calsalia.app.maia.webkit.handler.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.MiniApps;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** showToast / showLoading / hideLoading / hideToast from a mini-app page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiniApps.Scripts.class)
public class MiniAppInteractionHandlerTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * MiniAppPageManager is a singleton whose state outlives a test, so it is emptied after each
     * one.
     */
    @After
    public void removeMiniApps() {
        MiniAppPageManager.getInstance().removeAllMiniApp();
    }

    @Test
    public void toastAndLoadingPopups() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        JsBridgeFragment page = MiniApps.openLoaded(main, "demoapp", "工地助手");

        // Mini-app replies give status as a number, unlike the string status of Page calls.
        assertEquals(0, MiniApps.call(page, "interaction/showToast?title=保存成功请返回列表查看&icon=success").getIntValue("status"));
        PopupWindow toast = latestPopup();
        assertTrue(toast.isShowing());
        assertEquals("保存成功请返回列", text(toast)); // cut to 8 characters beside an icon
        // Advancing the clock by exactly 1500 ms is enough to hide a toast that has no duration
        // given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the default duration
        assertFalse(toast.isShowing());

        // A 60000 ms toast would not go away during the test on its own. So the closed popup
        // afterwards shows that hideToast took effect.
        MiniApps.call(page, "interaction/showToast?title=已提交&duration=60000");
        toast = latestPopup();
        MiniApps.go(page, "baiduboxlite://interaction/hideToast");
        assertFalse(toast.isShowing());

        MiniApps.call(page, "interaction/showLoading?title=加载中");
        PopupWindow loading = latestPopup();
        assertEquals("加载中", text(loading));
        MiniApps.go(page, "baiduboxlite://interaction/hideToast"); // another type: stays
        assertTrue(loading.isShowing());
        MiniApps.go(page, "baiduboxlite://interaction/hideLoading");
        assertFalse(loading.isShowing());

        // duration=0 is rejected with status 1005.
        assertEquals(1005, MiniApps.call(page, "interaction/showToast?title=x&duration=0").getIntValue("status"));
    }

    private static PopupWindow latestPopup() {
        // Runs the posted show first, so the popup just requested is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup) {
        // Reads the popup's message from its toast_content TextView.
        return ((TextView) popup.getContentView().findViewById(R.id.toast_content)).getText().toString();
    }
}
