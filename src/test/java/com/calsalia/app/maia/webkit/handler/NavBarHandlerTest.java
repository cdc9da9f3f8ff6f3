package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.view.actionbar.ActionBarButton;
import com.calsalia.app.yiguan.Backend;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** navBar/* and browser/* from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class NavBarHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Query values are form-encoded so the JSON braces, quotes and commas cannot break the bridge
     * URL.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void tap(ActionBarButton button) {
        // The click goes to the name layout, which holds the listener. idle then lets the
        // resulting script run.
        button.findViewById(R.id.web_action_bar_button_name_layout).performClick();
        Page.idle();
    }

    @Test
    public void buttonsTitleAndMode() throws Exception {
        Page page = Page.openFromHome();
        page.go("baiduboxlite://navBar/buttons?left=" + enc("[{\"action\":\"backclose\"}]")
                + "&right=" + enc("[{\"title\":\"分享\",\"action\":\"js\",\"js\":\"onShare()\"}]"));
        ActionBarButton share = page.fragment.titleBar.getRightFirstBtnView();
        assertTrue(share.isShown());
        assertEquals("分享", share.nameTv.getText().toString());
        // backclose on the left shows the back label, taken from the title bar's first left
        // button.
        assertEquals("返回", page.fragment.titleBar.getLeftFirstBtnView().nameTv.getText().toString());
        tap(share);
        // Tapping share ran its js action.
        assertTrue(page.scripts().contains("onShare()"));

        page.go("baiduboxlite://navBar/centerButtons?buttons=" + enc("[{\"title\":\"筛选\",\"action\":\"js\",\"js\":\"onFilter()\"}]"));
        // centerButtons fills the same right-first slot that buttons uses.
        assertEquals("筛选", page.fragment.titleBar.getRightFirstBtnView().nameTv.getText().toString());

        page.go("baiduboxlite://navBar/title?title=" + enc("项目通讯录") + "&mode=1");
        assertEquals("项目通讯录", page.titleText());
        // A tap on the title view in mode 1 queues mawkClickTitle().
        page.fragment.titleBar.getActionBar().getTitleView().performClick(); // mode 1: the title is tappable
        Page.idle();
        assertTrue(page.scripts().contains("mawkClickTitle()"));
        page.go("baiduboxlite://navBar/title?mode=0");
        // The mode is also reset on the singleton directly, so the shared title mode is 0 whatever
        // the bridge call did.
        BundleHandlerContainer.getInstance().setTitleMode(0);

        page.go("baiduboxlite://navBar/setMode?mode=1");
        // setMode 1 hides the title bar, and getMode reports "1" while it is hidden.
        assertFalse(page.fragment.titleBar.isShown());
        assertEquals("1", page.call("navBar/getMode").getString("mode"));
        page.go("baiduboxlite://navBar/setMode?mode=0");
        assertTrue(page.fragment.titleBar.isShown());

        page.go("baiduboxlite://navBar/buttons?right=" + enc("[{\"title\":\"分享\",\"action\":\"js\",\"js\":\"onShare()\"},"
                + "{\"title\":\"刷新\",\"action\":\"reload\",\"js\":\"onReload()\"}]"));
        tap(page.fragment.titleBar.getRightSecondBtnView()); // not the first: its view ignores a tap within 500 ms of the last
        // Exactly one onReload() in the scripts shows that the second button's tap ran its js
        // once.
        assertEquals(1, page.scripts().stream().filter("onReload()"::equals).count());
    }

    @Test
    public void browserThemeAndCanIUse() throws Exception {
        Page page = Page.openFromHome();
        View bar = page.fragment.titleBar.getActionBar().getActionBar();
        page.go("baiduboxlite://browser/setTheme?page=0&barColor=1E88E5&textColor=FFFFFF");
        // Colours are given as hex without '#'. Here 1E88E5 becomes the bar background and FFFFFF
        // the title text.
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.WHITE, page.fragment.titleBar.getActionBar().getTitleView().getCurrentTextColor());

        page.go("baiduboxlite://browser/setTheme?page=1&barColor=43A047");
        try {
            page.go("baiduboxlite://navigation/web?url=" + enc("https://portal.example/next"));
            // With page=1 the current bar keeps its colour, and the page opened next gets 43A047.
            Page next = Page.next(); // page=1: the theme of the pages opened next
            View nextBar = next.fragment.titleBar.getActionBar().getActionBar();
            assertEquals(Color.rgb(0x43, 0xA0, 0x47), ((ColorDrawable) nextBar.getBackground()).getColor());
        } finally {
            // Runs even when the check fails, so the shared colours go back to 0 before anything
            // else reads them.
            BundleHandlerContainer.getInstance().setTitleBarColor(0);
            BundleHandlerContainer.getInstance().setTitleTextColor(0);
            BundleHandlerContainer.getInstance().setStatusBarColor(0);
        }

        // canIUse answers 0 for a known host and method and 1001 for an unknown method or host.
        // With no url it answers 1000.
        assertEquals("0", page.call("browser/canIUse?url=" + enc("baiduboxlite://navigation/web")).getString("status"));
        assertEquals("1001", page.call("browser/canIUse?url=" + enc("baiduboxlite://navigation/fly")).getString("status"));
        assertEquals("1001", page.call("browser/canIUse?url=" + enc("baiduboxlite://nosuch/web")).getString("status"));
        assertEquals("1000", page.call("browser/canIUse").getString("status"));
    }
}
