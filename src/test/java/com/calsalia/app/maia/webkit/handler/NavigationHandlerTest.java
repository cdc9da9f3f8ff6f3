package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;

import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.yiguan.Backend;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** navigation/* and message/* from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class NavigationHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Encodes a parameter value so that its own ?, & and = stay inside the value instead of
     * splitting the bridge URL. For example, "member?id=7" becomes "member%3Fid%3D7".
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void webOpensPageThatClosesWithResult() throws Exception {
        Page book = Page.openFromHome();
        // htmlTitle=0 asks that the title given here is kept, even after the loaded document
        // reports one of its own.
        book.go("baiduboxlite://navigation/web?url=" + enc("https://portal.example/fe-admin/member?id=7") + "&title=" + enc("成员详情")
                + "&htmlTitle=0");
        Page member = Page.next();
        assertEquals("https://portal.example/fe-admin/member?id=7", member.webView.getUrl());
        // The title is checked at load start and again after title() and finished(). This proves
        // that the page's own title never replaces the given one.
        member.started(member.webView.getUrl());
        assertEquals("成员详情", member.titleText());
        member.title("member");
        member.finished(member.webView.getUrl());
        assertEquals("成员详情", member.titleText()); // htmlTitle 0: the given title stays
        // The stack holds the opener and the member page.
        assertEquals(2, PageManager.getInstance().currentStackSize());

        // close finishes the member page and carries the js text back to the opener as its result.
        member.go("baiduboxlite://navigation/close?js=" + enc("onMember('7')"));
        assertTrue(member.activity.isFinishing());
        // The member page was started for a result. It is found by its url extra so that its
        // result can be delivered to the opener by hand.
        Intent opened = book.startedForResult("the member page",
                i -> "https://portal.example/fe-admin/member?id=7".equals(i.getStringExtra("url"))).intent;
        shadowOf(book.activity).receiveResult(opened, shadowOf(member.activity).getResultCode(),
                shadowOf(member.activity).getResultIntent()); // the system hands the result to the opener
        // Lets the opener's result handling run before its scripts are read.
        Page.idle();
        assertTrue(book.scripts().toString(), book.scripts().contains("onMember('7')"));

        // Both an out-of-range number and a non-number for mode get the same status.
        assertEquals("2003", book.call("navigation/web?url=" + enc("https://portal.example/x") + "&mode=5").getString("status"));
        assertEquals("2003", book.call("navigation/web?url=" + enc("https://portal.example/x") + "&mode=abc").getString("status"));
    }

    @Test
    public void redirectBackReloadAndPop() throws Exception {
        Page book = Page.openFromHome();
        book.go("baiduboxlite://navigation/web?url=" + enc("https://portal.example/a"));
        Page a = Page.next();
        // redirectTo finishes the current page and opens the new URL in its place. Page.next then
        // returns the replacement page.
        a.go("baiduboxlite://navigation/redirectTo?url=" + enc("https://portal.example/b"));
        assertTrue("redirectTo closes the page", a.activity.isFinishing());
        Page b = Page.next();
        assertEquals("https://portal.example/b", b.webView.getUrl());

        // The load count is taken first, so the check shows that reload appends exactly one load
        // of the current URL.
        int loads = b.loads().size();
        b.go("baiduboxlite://navigation/reload");
        assertEquals(loads + 1, b.loads().size());
        assertEquals("https://portal.example/b", b.loads().get(loads));

        // With two history entries the WebView can go back. So back calls goBack once and leaves
        // the page open instead of finishing it.
        shadowOf(b.webView).pushEntryToHistory("https://portal.example/b");
        shadowOf(b.webView).pushEntryToHistory("https://portal.example/b2");
        b.go("baiduboxlite://navigation/back");
        assertEquals(1, shadowOf(b.webView).getGoBackInvocations());
        assertFalse(b.activity.isFinishing());

        b.go("baiduboxlite://navigation/pop?step=5"); // more than the stack holds: all but the first web page
        assertTrue(b.activity.isFinishing());
        assertFalse(book.activity.isFinishing());
    }

    @Test
    public void statusBarRotateAndLock() throws Exception {
        Page page = Page.openFromHome();
        assertEquals("0", page.call("navigation/statusBar?visibility=0").getString("status"));
        // The AND isolates FLAG_FULLSCREEN from the window's other flags. visibility=0 sets the
        // flag and visibility=1 clears it.
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("0", page.call("navigation/statusBar?visibility=1").getString("status"));
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the values 0 and 1 are accepted here. Any other value returns a non-zero status.
        assertEquals("1001", page.call("navigation/statusBar?visibility=3").getString("status"));
        assertEquals("0", page.call("navigation/statusBar?visibility=1&orient=up").getString("status")); // orient not a number

        assertEquals("0", page.call("navigation/rotate?orientation=landscape").getString("status"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());

        // While back is locked, a back press leaves the page open. Instead the page gets
        // mawkLockBack() as its last script. Page.idle runs the posted work before the checks.
        assertEquals("0", page.call("navigation/lock?back=1").getString("status"));
        page.activity.onBackPressed();
        Page.idle();
        assertFalse(page.activity.isFinishing());
        assertEquals("mawkLockBack()", page.scripts().get(page.scripts().size() - 1));
        // back=0 removes the lock, so the next back press finishes the page.
        page.call("navigation/lock?back=0");
        page.activity.onBackPressed();
        Page.idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void jumpOutAndMessages() throws Exception {
        Page page = Page.openFromHome();
        // Without a url the call fails with one status. With a url but nothing able to view it,
        // the call fails with another.
        assertEquals("2000", page.call("navigation/jumpOut").getString("status"));
        assertEquals("2001", page.call("navigation/jumpOut?url=" + enc("https://www.example.com/")).getString("status"));
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.com/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The Robolectric package manager resolves nothing by default. Registering an activity for
        // this exact VIEW intent lets the third call succeed and start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser); // a browser installed
        assertEquals("0", page.call("navigation/jumpOut?url=" + enc("https://www.example.com/")).getString("status"));
        assertEquals("https://www.example.com/", Page.startedWith(Intent.ACTION_VIEW).getDataString());

        page.go("baiduboxlite://message/tel?phone=13800000002");
        // The dial intent's data is built from the phone parameter with the tel: scheme.
        assertEquals("tel:13800000002", Page.startedWith(Intent.ACTION_DIAL).getDataString());
        page.go("baiduboxlite://message/sms?receivers=13800000002&message=" + enc("明天开工"));
        // The SMS goes out as SENDTO with an smsto: URI, and the message travels in the sms_body
        // extra.
        Intent sms = Page.startedWith(Intent.ACTION_SENDTO);
        assertEquals("smsto:13800000002", sms.getDataString());
        assertEquals("明天开工", sms.getStringExtra("sms_body"));
        page.go("baiduboxlite://message/email?receivers=pm@example.com&subject=s&content=c");
        assertEquals("找不到打开邮件的应用", ShadowToast.getTextOfLatestToast()); // no mail app on the device
        // Nothing was registered for mail, so the handler only shows its toast and starts no
        // intent. startedWith therefore gives null.
        assertEquals(null, Page.startedWith(Intent.ACTION_SENDTO));
    }
}
