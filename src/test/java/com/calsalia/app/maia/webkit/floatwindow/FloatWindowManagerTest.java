/*
 * Runs the float-window flow from start to end: after signing in, it asks the bridge service to
 * open a page as a float window, launches the started activity itself, and collects that page
 * through two bridge calls. It then checks the saved bean JSON and the EasyFloat ball, goes
 * through the overlay-permission dialog, reopens the page from the ball's list and clears it. The
 * steps share one page, one ball and the service's callback, so their order matters: each step
 * checks the state the one before it left. The stack and float managers are singletons, so the
 * @After step resets them for the next test.
 */
package com.calsalia.app.maia.webkit.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.SharePreferenceUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.mini.MiniApps;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.lzf.easyfloat.EasyFloat;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The float ball: a page opened in a float-window task, collected into a slot, listed, reopened and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiniApps.Scripts.class)
public class FloatWindowManagerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Runs after each test, even a failing one, so a later test in the same process starts with no
     * collected pages and no current bean.
     */
    @After
    public void clearPages() {
        JsBridgeStackManager.get().clearAllPageCollection(); // the managers outlive a test
        JsBridgeStackManager.get().currentBean = null;
    }

    @Test
    public void collectListReopenAndClearPages() throws Exception {
        // Role index 0 is the first role of this account; main is the context used for opening
        // pages and reading the saved preferences.
        Activity main = Launcher.signIn("13800000001", 0);
        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);
        // Each field is checked later: the id in the saved JSON, the title in the ball's list, and
        // the url to pick out the started intents.
        WebFloatBean bean = new WebFloatBean();
        bean.setFloatWindowId("fw-schedule");
        bean.setTitle("工程进度");
        bean.setUrl("https://portal.example/fe-admin/schedule");
        bean.setType("1");
        service.setFloatWindowCallback((page, id) -> service.openPageFloatWindow(main, page)); // the host reopens a page

        service.openPageFloatWindow(main, bean);
        // Waits for a started intent whose url extra equals the bean's url, passing over any other
        // starts.
        Intent opened = Await.started("the schedule page", i -> bean.getUrl().equals(i.getStringExtra("url")));
        assertTrue(opened.getBooleanExtra("is_float_window", false));
        // assertEquals on the whole flag set means the first open must set exactly NEW_TASK and
        // CLEAR_TASK. The reopen below must set NEW_TASK alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
        runningTask(opened.getComponent()); // the device: the page's task is in front
        // The activity is built from the intent's own component, so the same subclass the service
        // chose is the one that runs.
        ActivityController<? extends BaseJsBridgeActivity> pageController = launch(opened);
        BaseJsBridgeActivity page = pageController.get();

        ShadowSettings.setCanDrawOverlays(true); // the user allowed the overlay
        // The first addFloatWindow answers status 0; the same call repeated for the same page
        // answers 1001 instead of 0.
        assertEquals(0, MiniApps.call(page.mFragment, "floatWindow/addFloatWindow").getIntValue("status"));
        assertEquals(1001, MiniApps.call(page.mFragment, "floatWindow/addFloatWindow").getIntValue("status"));
        // The collection is saved in the app's preferences under KEY_FLOAT_BEAN_JSON. The check
        // only looks for the bean's id inside that string.
        assertTrue(SharePreferenceUtils.getString(main, JsBridgeStackManager.KEY_FLOAT_BEAN_JSON, "").contains("fw-schedule"));
        // The ball is found by the manager's default tag; its first content slot shows once one
        // page is collected.
        View ball = EasyFloat.getAppFloatView(FloatWindowManager.getInstance().defaultFloatTag);
        assertEquals(View.VISIBLE, ball.findViewById(R.id.maia_webkit_floatwindow_rLContent1).getVisibility());

        // The ball is hidden and the permission dropped before it is shown again, so that showing
        // it goes through the permission branch.
        service.hideFloatWindowBall();
        ShadowSettings.setCanDrawOverlays(false); // the overlay permission withdrawn: showing the ball asks for it
        service.showFloatWindowBall();
        // getLatestDialog takes the newest dialog, which is the permission prompt that
        // showBallWindow just raised.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("使用浮窗功能，需要您授权悬浮窗权限。", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the prompt starts the system's overlay-permission screen, found as the next
        // activity started from the application.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true); // granted in the system setting; the page comes back
        // Pausing and resuming the page stands for coming back from the settings screen; with the
        // permission now granted, the ball must be visible again.
        pageController.pause().resume();
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.findViewById(R.id.maia_webkit_floatwindow_rLContent).performClick(); // the page list
        View list = FloatWindowManager.getInstance().popupWindow.getContentView();
        TextView item = list.findViewById(R.id.maia_webkit_floatwindow_item_tv);
        assertEquals("工程进度", item.getText().toString());
        ((View) item.getParent()).performClick(); // reopen: the host's callback opens it in its slot again
        // The reopen goes through the callback set above, which opens the same bean again, so it
        // is matched by the same url.
        Intent reopened = Await.started("the schedule page again", i -> bean.getUrl().equals(i.getStringExtra("url")));
        assertEquals(opened.getComponent(), reopened.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, reopened.getFlags());

        ball.findViewById(R.id.maia_webkit_floatwindow_rLContent).performClick();
        // Opens the list again and taps the item's close icon. The page must then be finishing,
        // the ball gone, and the saved JSON back to the empty object "{}".
        FloatWindowManager.getInstance().popupWindow.getContentView()
                .findViewById(R.id.maia_webkit_floatwindow_item_ivclose).performClick(); // clear it
        assertTrue(page.isFinishing());
        assertNull(EasyFloat.getAppFloatView(FloatWindowManager.getInstance().defaultFloatTag));
        assertEquals("{}", SharePreferenceUtils.getString(main, JsBridgeStackManager.KEY_FLOAT_BEAN_JSON, ""));
    }

    /**
     * Makes ActivityManager report a single running task with this base activity, so the service
     * sees the page's task as the one in front.
     */
    private static void runningTask(ComponentName base) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base;
        task.numRunning = 1;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /**
     * asSubclass throws ClassCastException if the component is not a BaseJsBridgeActivity. setup()
     * takes the activity through create, start and resume, and idle() runs the work those steps
     * posted to the main looper, so the fragment is attached before the null check.
     */
    private static ActivityController<? extends BaseJsBridgeActivity> launch(Intent intent) throws Exception {
        Class<? extends BaseJsBridgeActivity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(BaseJsBridgeActivity.class);
        ActivityController<? extends BaseJsBridgeActivity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().mFragment);
        return controller;
    }
}
