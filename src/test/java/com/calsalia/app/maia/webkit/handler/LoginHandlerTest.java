package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** login/* from a page the app opened: the framework's own sign-in has nobody signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class LoginHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void tokenLogoutOpenLoginAndUnknownPath() throws Exception {
        Page page = Page.openFromHome();

        JSONObject token = page.call("login/getToken"); // the sign-in service's failure code and message
        assertEquals("401", token.getString("status"));
        assertEquals("未登录", token.getString("message"));
        assertFalse(token.containsKey("token"));

        JSONObject logout = page.call("login/logout");
        assertEquals("0", logout.getString("status"));
        assertEquals("成功", logout.getString("message"));

        // token check fails and the service has no login page: nothing opens, no reply
        Intent latest = shadowOf(page.activity).peekNextStartedActivity(); // the latest start so far
        assertTrue(page.go("baiduboxlite://login/openLogin?callback=onLogin"));
        assertSame(latest, shadowOf(page.activity).peekNextStartedActivity());
        assertNull(page.lastCall("onLogin"));
        assertFalse(page.activity.isFinishing());

        JSONObject unknown = page.call("login/nosuch");
        assertEquals(String.valueOf(NavigationStatus.HostWhite.REQUEST_NO_METHOD.status()), unknown.getString("status"));
    }
}
