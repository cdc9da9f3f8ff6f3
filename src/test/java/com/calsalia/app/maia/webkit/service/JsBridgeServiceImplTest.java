/*
 * Exercises JsBridgeService, obtained through RouteProvider, against container pages opened under
 * Robolectric. It covers opening pages with options, running scripts, loading URLs, styling the
 * title bar, finishing pages, and routing bridge calls to app-registered handlers and listeners.
 * service() records the instance it returns so that resetService can clear the handler, the
 * user-agent addition and the listeners the tests set. This keeps those settings from reaching
 * later tests. Each test signs in first, then uses Page to play the engine callbacks (started,
 * progress, title, finished) that the container reacts to.
 */
package com.calsalia.app.maia.webkit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.LoadInfo;
import com.calsalia.app.maia.base.entity.WebSettings;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.entity.WebTitleStyle;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.yiguan.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JsBridgeService's calls as the app and the handlers make them, on pages the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class JsBridgeServiceImplTest {

    /**
     * One H5 address is shared by the pages here; the assertions compare loaded URLs against it.
     */
    private static final String BOOK = "https://portal.example/fe-admin/phoneBook";
    /**
     * Stays null until a test calls service(); resetService uses this to skip cleanup for tests
     * that never used the service.
     */
    private JsBridgeService service;

    @Rule
    public final Backend backend = new Backend();

    /** The service once the app has started (Maia's init). */
    private JsBridgeService service() {
        // Assigns and returns in one step, so the first use in a test also arms the cleanup; later
        // calls in that test use the field.
        return service = RouteProvider.getInstance().getService(JsBridgeService.class);
    }

    @After
    public void resetService() {
        if (service == null) {
            return;
        }
        // Passing the name, and null for the user-agent addition and each listener, reverses what
        // handlersListenersAndUserAgent installs.
        service.unregisterHandler("clock");
        service.addUserAgentString(null);
        service.setPageProgressListener(null);
        service.setJsBridgeMessageCallback(null);
        service.setPageTitleClickListener(null);
    }

    @Test
    public void openPageVariants() throws Exception {
        Activity main = Page.signIn();
        // The plain URL overload; the next page opened must carry exactly that URL.
        service().openPage(main, "https://portal.example/notice");
        assertEquals("https://portal.example/notice", Page.next().webView.getUrl());

        Bundle extras = new Bundle();
        extras.putString("url", BOOK);
        extras.putString("titleText", "通讯录");
        extras.putInt("htmlTitle", 0);
        extras.putBoolean("show_entry_page_loading", true);
        // The flag passed separately must reach the started activity's intent, checked by masking
        // its flags.
        service.openPageWithFlag(main, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
        Page page = Page.next();
        assertTrue((page.activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With show_entry_page_loading set, the loading view covers the page and the WebView stays
        // hidden until finished arrives.
        page.started(BOOK);
        assertTrue("the loading view over the page", page.fragment.mPageLoadingView.isShown());
        assertFalse(page.webView.isShown());
        page.title("phoneBook");
        page.finished(BOOK);
        assertFalse(page.fragment.mPageLoadingView.isShown());
        assertTrue(page.webView.isShown());
        // With htmlTitle 0, the title comes from titleText in the bundle even though the page
        // reported "phoneBook".
        assertEquals("通讯录", page.titleText());

        Bundle newUi = new Bundle();
        newUi.putString("url", BOOK);
        newUi.putInt("titleBarType", 1); // the title bar with the "more" menu
        service.openPage(main, newUi);
        Page more = Page.next();
        // Loads are counted before the menu tap, so the reload item's effect shows as exactly one
        // more load.
        int loads = more.loads().size();
        more.fragment.titleBar.getActionBar().getMoreView().performClick();
        // The menu dialog appears only after the looper runs, so it is idled before the dialog is
        // looked up.
        Page.idle();
        Page.tapText(Page.dialog("重新加载").getWindow().getDecorView(), "重新加载");
        assertEquals(loads + 1, more.loads().size());

        Bundle empty = new Bundle();
        empty.putString("url", "");
        // The cast selects the Context overload. An empty url leaves the bundled lose.html asset
        // as the only load.
        service.openPage((android.content.Context) main, empty);
        assertEquals(Collections.singletonList("file:///android_asset/lose.html"), Page.next().loads());
    }

    @Test
    public void callJsLoadUrlTitleAndFinish() throws Exception {
        Activity main = Page.signIn();
        boolean[] closed = {false};
        // A one-element array lets the lambda set a flag the test can read after the page is
        // destroyed.
        service().setCurrentPageClosedListener(() -> closed[0] = true);
        Page page = Page.openFrom(main);
        page.started(BOOK);
        page.finished(BOOK);
        // Two forms are tested. A function name with an argument is sent as onPush('…'), with the
        // argument in single quotes. A complete expression is passed through unchanged.
        service.callJs("onPush", "{\"n\":1}");
        service.callJs("refresh()");
        // The looper is idled before page.scripts() is read, so the scripts have run by then.
        Page.idle();
        assertTrue(page.scripts().toString(), page.scripts().contains("onPush('{\"n\":1}')"));
        assertTrue(page.scripts().contains("refresh()"));

        LoadInfo load = new LoadInfo();
        load.setUrl(BOOK + "?tab=2");
        service.loadUrl(load);
        Page.idle();
        assertEquals(BOOK + "?tab=2", page.loads().get(page.loads().size() - 1));
        // The history clear is delayed. Advancing the paused looper's clock by one second lets it
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // without history: cleared a moment later
        assertTrue(shadowOf(page.webView).wasClearHistoryCalled());

        WebTitleStyle style = new WebTitleStyle();
        style.setBarColor(R.color.maia_webkit_colorDark);
        service.setTitleStyle(style);
        TextView share = new TextView(page.activity);
        share.setText("分享");
        service.setTitleButton(new WebTitleButton(share, WebTitleButton.LayoutPosition.RIGHT_FIRST));
        WebSettings settings = new WebSettings();
        settings.addUserAgentString("Yiguan/2");
        service.setWebSettings(settings);
        Page.idle();
        View bar = page.fragment.titleBar.getActionBar().getActionBar();
        // The style carries a color resource id, while the bar background holds the resolved
        // value, so the id is resolved before comparing.
        assertEquals(ContextCompat.getColor(page.activity, R.color.maia_webkit_colorDark), ((ColorDrawable) bar.getBackground()).getColor());
        assertTrue(share.isShown());
        // The extra agent part is appended after a single space.
        assertTrue(page.webView.getSettings().getUserAgentString().endsWith(" Yiguan/2"));

        // The script returns to the caller in the result intent's "js" extra while the activity
        // finishes.
        service.finishPageWithJsResult("onBack('ok')");
        Page.idle();
        assertTrue(page.activity.isFinishing());
        assertEquals("onBack('ok')", shadowOf(page.activity).getResultIntent().getStringExtra("js"));
        // Destroying the page calls the closed listener, and mawkOnUnload() is the last script
        // run.
        page.destroy();
        assertTrue("the closed listener told", closed[0]);
        assertEquals("mawkOnUnload()", page.scripts().get(page.scripts().size() - 1));

        Page second = Page.openFrom(main);
        // Called without a target, and the page that finishes is the second one opened.
        service.finishPage();
        Page.idle();
        assertTrue(second.activity.isFinishing());
    }

    @Test
    public void handlersListenersAndUserAgent() throws Exception {
        Activity main = Page.signIn();
        List<String> events = new ArrayList<>();
        // Returning false for other paths leaves the answer to the container; the clock/later call
        // below shows that answer has status 10001.
        service().registerHandler("clock", message -> { // an app's own handler answers through callJs
            if (!"/now".equals(message.getPath())) {
                return false;
            }
            // The callback name comes from the message's query, so callJs answers the page's own
            // callback.
            service.callJs(message.getQueryMap().get("callback"), "{\"time\":\"12:00\"}");
            return true;
        });
        // Set before the page opens; the assertion checks it on a page opened afterwards.
        service.addUserAgentString("Yiguan/1.0");
        service.setPageProgressListener(new IPageProgress() {
            public void onPageStarted(IMaiaWebView webView, String url) { events.add("started " + url); }
            public void onPageFinished(IMaiaWebView webView, String url) { events.add("finished " + url); }
            public void onPageError(IMaiaWebView webView, int code, String d, String failingUrl, String url) { events.add("error " + code); }
            public void onPageProgressChanged(IMaiaWebView webView, int progress) { events.add("progress " + progress); }
            public void onReceivedTitle(IMaiaWebView webView, String title) { events.add("title " + title); }
        });
        service.setJsBridgeMessageCallback((webView, url, message) -> events.add("message " + message.getHost() + message.getPath()));
        service.setPageTitleClickListener((url, title) -> events.add("title click " + title));

        Page page = Page.openFrom(main);
        assertTrue(page.webView.getSettings().getUserAgentString().endsWith(" Yiguan/1.0"));
        page.started(BOOK);
        page.progress(60);
        page.title("通讯录");
        page.finished(BOOK);
        assertEquals("12:00", page.call("clock/now").getString("time"));
        assertEquals("10001", page.call("clock/later").getString("status"));
        // Sent before the title tap, which then shows up in events as a title click. The
        // setTitleMode(0) call afterwards restores the shared BundleHandlerContainer state.
        page.go("baiduboxlite://navBar/title?mode=1");
        page.fragment.titleBar.getActionBar().getTitleView().performClick();
        com.calsalia.app.maia.webkit.common.BundleHandlerContainer.getInstance().setTitleMode(0);
        // containsAll rather than equals, because other progress or message events may also
        // arrive. The message entry shows the callback receives the host and path of each bridge
        // call.
        assertTrue(events.toString(), events.containsAll(List.of("started " + BOOK, "progress 60", "title 通讯录",
                "finished " + BOOK, "message clock/now", "title click 通讯录")));

        service.unregisterHandler("clock");
        // Opens a new page through the bridge's navigation call with an encoded URL, so the
        // handler lookup happens on a page created after unregistering.
        page.go("baiduboxlite://navigation/web?url=" + java.net.URLEncoder.encode(BOOK + "/2", "UTF-8"));
        assertEquals("10000", Page.next().call("clock/now").getString("status")); // pages opened later no longer have it
    }
}
