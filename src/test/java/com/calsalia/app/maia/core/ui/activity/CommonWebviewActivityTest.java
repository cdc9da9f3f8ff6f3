/*
 * Drives the framework's web page through a whole load cycle under Robolectric: sign in, route to
 * the page with ARouter, then call the shadow WebView's client callbacks by hand in the order an
 * engine would. The callbacks share three pieces of view state that the assertions follow: the
 * progress bar, the toolbar title, and the empty view shown in the WebView's place after an error.
 * The Page.Scripts shadow is given the page's title and later asked for the URLs it loaded, so a
 * retry can be counted.
 */
package com.calsalia.app.maia.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The framework's plain web page /maia/page/webview (TitleActivity + WebViewActivity), opened from the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the long title is cut
public class CommonWebviewActivityTest {

    /**
     * The URL is both passed to the page and used to pick its start out of all started intents, so
     * the two uses must stay the same string.
     */
    private static final String HELP = "https://portal.example/help";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void urlTitleProgressAndErrorRetry() throws Exception {
        // The signed-in main activity is the context the navigation starts from.
        Activity main = Launcher.signIn("13800000001", 0);
        // The progress and title switches are passed under their literal key names; the later
        // checks on the progress bar and toolbar title rely on both being true.
        ARouter.getInstance().build(BaseConstant.PagePath.PAGE_WEBVIEW)
                .withString(BaseConstant.PageParam.URL, HELP)
                .withBoolean("page_param_show_progress", true)
                .withBoolean("page_param_show_title", true)
                .navigation(main);
        // Under Robolectric a navigation only records the started intent; the intent whose URL
        // extra equals HELP is picked out and then launched as an activity.
        CommonWebviewActivity page = (CommonWebviewActivity) Launcher.launch(
                Await.started("the help page", i -> HELP.equals(i.getStringExtra(BaseConstant.PageParam.URL))));
        WebView web = page.getWebView();
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());

        // Nothing is really loaded, so the test plays the engine: started, progress at 40, title,
        // finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, HELP, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertTrue(page.pbLoading.isShown());
        assertEquals(40, page.pbLoading.getProgress());
        String title = "施工现场安全文明施工标准化管理手册（2026 修订版）第三章 临时用电";
        ((Page.Scripts) Shadow.extract(web)).title = title;
        // The shadow's title is set before the callback so the WebView and the callback carry the
        // same text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, HELP);
        // Once the page has finished, the toolbar holds the received title and the progress bar is
        // hidden again.
        assertEquals(title, page.getToolbar().getTitle().toString());
        assertFalse(page.pbLoading.isShown());

        TextView titleView = page.getTitleTextView(); // a long title is cut; a long press shows all of it
        Page.idle();
        assertTrue(titleView.performLongClick());
        assertEquals(title, ShadowToast.getTextOfLatestToast());

        // A failed main-frame load, with an error object built inline that gives only a code and a
        // description.
        shadowOf(web).getWebViewClient().onReceivedError(web, Page.request(HELP), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(web).getWebViewClient().onPageFinished(web, HELP); // the engine ends the failed load
        // After the failed load ends, the empty view shows and the WebView is hidden.
        assertTrue(page.tvEmptyView.isShown());
        assertFalse(web.isShown());
        page.tvEmptyView.performClick(); // tap to retry
        assertFalse(page.tvEmptyView.isShown());
        // Two loads of HELP in the shadow's list: the first one plus the one the tap on the empty
        // view started.
        assertEquals(2, java.util.Collections.frequency(((Page.Scripts) Shadow.extract(web)).loaded(), HELP));
        // The retried load finishes without an error, so the WebView shows again and the empty
        // view stays hidden.
        shadowOf(web).getWebViewClient().onPageStarted(web, HELP, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, HELP);
        assertTrue(web.isShown());
        assertFalse(page.tvEmptyView.isShown());
    }
}
