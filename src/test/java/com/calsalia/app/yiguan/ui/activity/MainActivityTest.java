/*
 * Checks MainActivity's own behaviour with a signed-in user and the backend rule's data. The
 * invitation test denies storage to reach the invitation lookup. Accepting the first invitation
 * marks it ACCEPTED, adds the role to the user, switches the role code and replaces the access
 * token; rejecting the second changes none of these. A first back press then only warns, and the
 * second finishes the activity. The tab test passes start intents to onNewIntent by hand, then
 * checks that each resume refreshes the tokens. A reused refresh token must send the user to login
 * with the task cleared. The last test opens the HTTP inspector from its float.
 */
package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import backend.BackendServer;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.utils.UtilsKt;
import com.calsalia.library.baselib.ext.MmkvExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity itself: invitations, tab selection by start(ctx, index), token refresh on resume, double back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Hands new intents and lifecycle calls to the existing activity by hand.
     */
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void invitationsAcceptSwitchesRejectDeclinesThenDoubleBackExits() throws Exception {
        Activity main = Launcher.signIn("13800000002", 0); // BW1, invited twice
        MMKV mmkv = MmkvExtKt.getMmkv();
        // the user declines the storage permission; the app then looks for a pending invitation
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The denial goes back with the request's own code and permissions, which lets the flow
        // move on to invitations.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog first = dialog("邀请你加入滨江花园一期");
        // The token before accepting; it must differ afterwards, proving the app signed in again.
        String token = mmkv.decodeString("user_access_token");
        assertEquals("接受并切换", first.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until("the accepted invitation", () -> "ACCEPTED".equals(status(7001)));
        // Accepting adds the invited role, roleId 13 in tenant 501, to the user's roles in the
        // backend data.
        assertTrue(roles().contains("{\"roleId\":13,\"tenantId\":501}"));
        // the app signs into the invited role and its pages switch to it
        Await.until("the invited role in use", () -> "BM1".equals(UtilsKt.getRodeCode()));
        assertNotEquals(token, mmkv.decodeString("user_access_token"));

        AlertDialog second = dialog("邀请你加入东湖写字楼"); // the next pending one
        // The token after the switch; the rejection must leave it unchanged.
        String switched = mmkv.decodeString("user_access_token");
        assertEquals("拒绝", second.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Await.until("the declined invitation", () -> "REJECTED".equals(status(7002)));
        // The declined role 12 must not have been added to the user.
        assertFalse(roles().contains("\"roleId\":12"));
        assertEquals(switched, mmkv.decodeString("user_access_token"));
        assertEquals("BM1", UtilsKt.getRodeCode());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast and keeps the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startSelectsTabAndResumeRefreshesToken() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        ViewPager2 pages = main.findViewById(R.id.vp2_home);
        BottomNavigationView tabs = main.findViewById(R.id.bnv_home);
        MainActivity.Companion.start(main, MainActivity.INDEX_MINE);
        // start only records the intent; passing it on here is what moves the pager, to page 4 for
        // INDEX_MINE.
        instrumentation.callActivityOnNewIntent(main, Launcher.nextStarted()); // singleTask: the running one gets it
        assertEquals(4, pages.getCurrentItem());
        assertEquals(R.id.navigation_mine, tabs.getSelectedItemId());
        MainActivity.Companion.start(main, MainActivity.INDEX_PROJECT);
        instrumentation.callActivityOnNewIntent(main, Launcher.nextStarted());
        // INDEX_PROJECT maps to page 1, and the bottom bar follows the pager.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(R.id.navigation_project, tabs.getSelectedItemId());

        MMKV mmkv = MmkvExtKt.getMmkv();
        // The first resume already caused one refresh; the wait also requires the saved refresh
        // token to be live on the server, so the value read next is current.
        Await.until("the refresh of the first resume, its tokens saved", () -> refreshes() == 1
                && BackendServer.refreshTokenLive(mmkv.decodeString("user_refresh_token")));
        String used = mmkv.decodeString("user_refresh_token");
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        // Each pause and resume pair causes one more refresh and a rotated refresh token.
        Await.until("a new refresh token", () -> refreshes() == 2 && !used.equals(mmkv.decodeString("user_refresh_token")));

        mmkv.encode("user_refresh_token", used); // the server takes a refresh token once
        // With the used token back in storage the next refresh fails, and that must send the user
        // to the login page.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Intent[] login = new Intent[1];
        Await.until("the login page", () -> (login[0] = Launcher.nextStarted()) != null);
        assertEquals(LoginByAuthCodeActivity.class.getName(), login[0].getComponent().getClassName());
        // CLEAR_TASK means the login page replaces the whole back stack instead of opening on top
        // of it.
        assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // a cold start (e.g. from a push) opens the asked tab
        Activity cold = Launcher.launch(new Intent(main, MainActivity.class).putExtra(MainActivity.SELECT_INDEX, MainActivity.INDEX_MINE));
        // The fresh instance reads SELECT_INDEX when it is created, so INDEX_MINE lands on page 4
        // here too.
        assertEquals(4, ((ViewPager2) cold.findViewById(R.id.vp2_home)).getCurrentItem());
        assertEquals(R.id.navigation_mine, ((BottomNavigationView) cold.findViewById(R.id.bnv_home)).getSelectedItemId());
    }

    @Test
    public void floatingViewOpensTheHttpInspector() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the window carries the inspector's label, and it must be visible.
        main.getWindow().getDecorView().findViewsWithText(found, "Chucker", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        ((View) found.get(0).getParent()).performClick(); // a tap on the float (its text takes no clicks of its own)
        Intent[] started = new Intent[1];
        Await.until("the inspector", () -> (started[0] = Launcher.nextStarted()) != null
                && started[0].getComponent().getClassName().startsWith("com.chuckerteam.chucker."));
        assertEquals("com.chuckerteam.chucker.internal.ui.MainActivity", started[0].getComponent().getClassName());

        Activity inspector = Launcher.launch(started[0]);
        // Any visible text equal to a request the backend recorded proves the sign-in traffic
        // shows in the inspector.
        Await.until("a call of the sign-in in the inspector's list (\"GET /path\" as the backend got it)",
                () -> Launcher.visibleTexts(inspector).stream().anyMatch(BackendServer.requests()::contains));
    }

    private static AlertDialog dialog(String title) throws InterruptedException {
        // Waits for a showing dialog whose message equals the title; matching the text tells the
        // two invitation dialogs apart.
        Await.until("the dialog " + title, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView message = shown == null ? null : shown.findViewById(android.R.id.message);
            return shown != null && shown.isShowing() && message != null && title.contentEquals(message.getText());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String status(int invitationId) {
        // Holds the BackendServer class lock while scanning the invitations; returns null when no
        // invitation has the id.
        synchronized (BackendServer.class) {
            for (JsonElement e : BackendServer.data().getAsJsonArray("invitations")) {
                JsonObject invitation = e.getAsJsonObject();
                if (invitation.get("id").getAsInt() == invitationId) {
                    return invitation.get("status").getAsString();
                }
            }
            return null;
        }
    }

    private static String roles() {
        // Returns that user's roles as JSON text so callers can check by substring; empty when the
        // user is absent.
        synchronized (BackendServer.class) {
            for (JsonElement e : BackendServer.data().getAsJsonArray("users")) {
                if ("13800000002".equals(e.getAsJsonObject().get("mobile").getAsString())) {
                    return e.getAsJsonObject().get("roles").toString();
                }
            }
            return "";
        }
    }

    private static long refreshes() {
        // Counts recorded requests ending in the refresh path; the test compares it with the
        // number of resumes so far.
        return BackendServer.requests().stream().filter(r -> r.endsWith("/login/refreshAccessToken")).count();
    }
}
