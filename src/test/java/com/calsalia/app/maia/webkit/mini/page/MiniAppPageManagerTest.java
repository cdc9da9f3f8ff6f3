package com.calsalia.app.maia.webkit.mini.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import backend.BackendServer;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.mini.MiniApps;
import com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Mini apps from the app's start: open, test open, navigation and lifecycle, the more-options sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiniApps.Scripts.class)
public class MiniAppPageManagerTest {

    @Rule
    public final Backend backend = new Backend();

    @After
    public void removeMiniApps() {
        MiniAppPageManager.getInstance().removeAllMiniApp(); // the manager outlives a test
    }

    @Test
    public void openDownloadsUnpacksAndShowsTabPages() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        MiniApps.publish("demoapp", "工地助手", 1);
        MiniApps.grantStorage();

        BaseMiniAppActivity mini = MiniApps.open(main, "longfor://demoapp.miniapp");
        Await.until("the tab pages", () -> MiniApps.pages(mini).size() == 2);
        assertTrue(Launcher.visibleTexts(mini).contains("工地助手")); // the splash, until the first page has loaded
        // Reporting the first page as loaded is what brings up the tab bar, whose two labels come
        // from tabBar in app.json.
        MiniApps.finished(MiniApps.pages(mini).get(0));
        List<String> texts = Launcher.visibleTexts(mini);
        assertTrue(texts.toString(), texts.contains("首页") && texts.contains("我的"));
        // Tab fragments are tagged by their index, so tag 0 is the first tabBar entry; its URL is
        // the app's scheme URL followed by dist/, the page path and .html.
        JsBridgeFragment first = (JsBridgeFragment) mini.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals("longfor://demoapp.miniapp/dist/pages/index/index.html", first.getUrl());
        // Opening must check the version, then fetch the version-1 package and the JS SDK named by
        // libDownloadUrl in app.json.
        List<String> sent = BackendServer.requests();
        assertTrue(sent.toString(), sent.contains("POST /maiaplat-prod/miniapp/mobile/checkVersion")
                && sent.contains("GET /packages/demoapp-1.zip") && sent.contains("GET /packages/maia-jssdk-1.1.0.zip"));

        // An app id that was never published still gets an activity, and its splash shows the
        // not-found error instead of pages.
        BaseMiniAppActivity missing = MiniApps.open(main, "longfor://nosuchapp.miniapp");
        Await.until("the error on the splash", () -> Launcher.visibleTexts(missing).contains("小程序不存在或已下架"));
    }

    @Test
    public void qrCodeOpensTheTestVersionAndErrorsReachTheCallback() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        // Version 3 is published only as a test version opened by the code MA-TEST-3, so its zip
        // name gains -test.
        MiniApps.publish("demoapp", "工地助手", 3, "MA-TEST-3");
        MiniApps.grantStorage();
        List<String> messages = new ArrayList<>();
        // Records the load callbacks in order, so the test can check that an error is still
        // followed by onCompleted.
        IMiniAppLoadMessageCallback callback = new IMiniAppLoadMessageCallback() {
            @Override
            public void onStart() {
                messages.add("start");
            }

            @Override
            public void error(String message) {
                messages.add(message);
            }

            @Override
            public void onCompleted() {
                messages.add("completed");
            }
        };
        JsBridgeService service = RouteProvider.getInstance().getService(JsBridgeService.class);

        service.openPageAsMiniAppTest(main, "MA-TEST-0", callback);
        Await.until("the end of the load", () -> messages.contains("completed"));
        assertEquals(Arrays.asList("start", "二维码无效或已过期", "completed"), messages);

        // The valid code starts a mini-app activity with version type 1. It downloads the test zip
        // without the checkVersion request that a normal open sends.
        service.openPageAsMiniAppTest(main, "MA-TEST-3", callback);
        BaseMiniAppActivity test = (BaseMiniAppActivity) Launcher.launch(MiniApps.started());
        assertEquals(1, test.mMiniAppVersionType);
        Await.until("the tab pages of the test version", () -> MiniApps.pages(test).size() == 2);
        List<String> sent = BackendServer.requests();
        assertTrue(sent.toString(), sent.contains("GET /packages/demoapp-3-test.zip")
                && !sent.contains("POST /maiaplat-prod/miniapp/mobile/checkVersion"));
    }

    @Test
    public void tabsRouterCloseAndReenterReachAppJs() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        MiniApps.publish("demoapp", "工地助手", 1);
        MiniApps.grantStorage();
        // The controller is kept so that the test can later pause, stop and restart the entry
        // activity as the device would.
        ActivityController<? extends BaseMiniAppActivity> entry = MiniApps.openController(main, "longfor://demoapp.miniapp");
        BaseMiniAppActivity mini = entry.get();
        Await.until("the tab pages", () -> MiniApps.pages(mini).size() == 2);
        JsBridgeFragment index = MiniApps.pages(mini).get(0);
        MiniApps.finished(index);
        // app.js first got onLaunch with the entry path, then onShow.
        assertEquals("launch pages/index/index,show", MiniApps.appJsEvents("demoapp"));

        // switchTab is sent with go rather than call because no reply is awaited; afterwards the
        // mine tab is the visible fragment.
        MiniApps.go(index, "baiduboxlite://router/switchTab?url=pages/mine/index");
        assertEquals("longfor://demoapp.miniapp/dist/pages/mine/index.html", shownPage(mini).getUrl());

        // navigateTo rejects a tab page with 1004, a path absent from the app.json pages with
        // 1002, and an unknown mode with 2003. A plain detail path succeeds.
        assertEquals(1004, MiniApps.call(shownPage(mini), "router/navigateTo?url=pages/index/index").getIntValue("status")); // a tab
        assertEquals(1002, MiniApps.call(shownPage(mini), "router/navigateTo?url=pages/none/index").getIntValue("status"));
        assertEquals(2003, MiniApps.call(shownPage(mini), "router/navigateTo?url=pages/detail/index&mode=x").getIntValue("status"));
        JSONObject reply = MiniApps.call(shownPage(mini), "router/navigateTo?url=pages/detail/index");
        assertEquals(0, reply.getIntValue("status"));
        // The successful navigateTo starts a new mini-app activity, which next launches; that
        // activity is typed as a secondary page.
        ActivityController<? extends BaseMiniAppActivity> secondary = MiniApps.next();
        BaseMiniAppActivity detail = secondary.get();
        assertEquals(PageCellType.SECONDARY_PAG, detail.getPageCellType());
        Await.until("the detail page", () -> MiniApps.pages(detail).size() == 1);
        assertEquals(2, MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(mini.getClass()));

        // redirectTo starts another activity, and the detail page it leaves is only finished once
        // the looper's clock is advanced.
        MiniApps.call(MiniApps.pages(detail).get(0), "router/redirectTo?url=pages/about/index");
        ActivityController<? extends BaseMiniAppActivity> redirect = MiniApps.next();
        BaseMiniAppActivity about = redirect.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the redirect closes the page it leaves
        assertTrue(detail.isFinishing());
        // The finished detail and about activities are destroyed through their controllers, so
        // that once the entry resumes the manager counts one page again.
        secondary.pause().stop().destroy();
        assertEquals(PageCellType.REDIRECT_PAG, about.getPageCellType());
        Await.until("the about page", () -> MiniApps.pages(about).size() == 1);
        // navigateBack finishes the about page itself; the entry activity is resumed by hand
        // below.
        MiniApps.go(MiniApps.pages(about).get(0), "baiduboxlite://router/navigateBack");
        assertTrue(about.isFinishing());
        redirect.pause().stop().destroy();
        entry.pause().resume(); // back on the entry page
        assertEquals(1, MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(mini.getClass()));
        assertEquals(1004, MiniApps.call(index, "router/navigateBack").getIntValue("status")); // already the first page

        // Close does not finish the activity; it leaves with the slide-out-to-bottom exit
        // animation, and stopping the entry then makes app.js record hide.
        index.getView().findViewById(R.id.iv_mini_close).performClick(); // close: the task goes to the back
        assertEquals(R.anim.maia_webkit_activity_slide_out_to_bottom, shadowOf(mini).getPendingTransitionExitAnimationResourceId());
        entry.pause().stop();
        assertTrue(MiniApps.appJsEvents("demoapp"), MiniApps.appJsEvents("demoapp").endsWith(",hide"));

        // Opening the same app again yields an intent for the same activity class without
        // FLAG_ACTIVITY_CLEAR_TASK, and the manager records start type 1 for the app.
        Intent again = MiniApps.start(main, "longfor://demoapp.miniapp"); // re-enter: a hot start brings the task back
        assertEquals(mini.getClass().getName(), again.getComponent().getClassName());
        assertEquals(0, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("1", MiniAppPageManager.getInstance().getAppMiniStartType().get("demoapp"));
        // Restarting the entry adds onShow after the earlier hide.
        entry.restart().start().resume(); // the device brings the task's pages back
        assertTrue(MiniApps.appJsEvents("demoapp"), MiniApps.appJsEvents("demoapp").endsWith(",hide,show"));
    }

    /**
     * Returns the first visible page, which after switchTab is the selected tab, or null if no
     * page is visible.
     */
    private static JsBridgeFragment shownPage(BaseMiniAppActivity activity) {
        for (JsBridgeFragment page : MiniApps.pages(activity)) {
            if (page.isVisible()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void moreOptionsSheetFromSplashAndActionBar() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        MiniApps.publish("demoapp", "工地助手", 1);
        MiniApps.grantStorage();

        BaseMiniAppActivity missing = MiniApps.open(main, "longfor://nosuchapp.miniapp");
        Await.until("the error on the splash", () -> Launcher.visibleTexts(missing).contains("小程序不存在或已下架"));
        // When the app failed to load, the more button sits on the splash view, and the sheet it
        // opens is added to the activity's fragment manager.
        missing.mMiniAppSplashView.findViewById(R.id.iv_mini_more).performClick();
        MiniAppMoreOptionsDialogFragment sheet = sheet(missing.getSupportFragmentManager());
        assertTrue(texts(sheet).toString(), texts(sheet).contains("重新进入小程序"));
        sheet.getDialog().findViewById(R.id.tv_cancel).performClick(); // close
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());

        // For a loaded app, the sheet belongs to the page fragment's child manager instead, and it
        // lists both the app name and the re-enter item.
        ActivityController<? extends BaseMiniAppActivity> entry = MiniApps.openController(main, "longfor://demoapp.miniapp");
        BaseMiniAppActivity mini = entry.get();
        Await.until("the tab pages", () -> MiniApps.pages(mini).size() == 2);
        JsBridgeFragment index = MiniApps.pages(mini).get(0);
        MiniApps.finished(index);
        index.getView().findViewById(R.id.iv_mini_more).performClick();
        sheet = sheet(index.getChildFragmentManager());
        assertTrue(texts(sheet).toString(), texts(sheet).containsAll(Arrays.asList("工地助手", "重新进入小程序")));
        ((ViewGroup) sheet.getDialog().findViewById(R.id.iv_mini_app_common_gallery)).getChildAt(0).performClick(); // re-enter
        // Re-entering finishes the current activity. Once that activity is destroyed and 1500 ms
        // pass on the looper, the same activity class is started again with start type 0.
        assertTrue(mini.isFinishing());
        entry.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent reopened = MiniApps.started();
        assertEquals(mini.getClass().getName(), reopened.getComponent().getClassName());
        assertEquals("0", MiniAppPageManager.getInstance().getAppMiniStartType().get("demoapp")); // a cold start
    }

    /**
     * Waits until a more-options sheet in this manager is resumed, then returns the first sheet
     * found, or null if it was removed between the two loops.
     */
    private static MiniAppMoreOptionsDialogFragment sheet(FragmentManager fragments) throws InterruptedException {
        Await.until("the more-options sheet", () -> {
            for (Fragment f : fragments.getFragments()) {
                if (f instanceof MiniAppMoreOptionsDialogFragment && f.isResumed()) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MiniAppMoreOptionsDialogFragment) {
                return (MiniAppMoreOptionsDialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Gathers the non-empty texts of the sheet's dialog window by walking its view tree from the
     * decor view.
     */
    private static List<String> texts(MiniAppMoreOptionsDialogFragment sheet) {
        List<String> texts = new ArrayList<>();
        collect(sheet.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The walk is depth first, visiting each ViewGroup's children in index order, so texts come
     * out in that order; TextViews with empty text are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
