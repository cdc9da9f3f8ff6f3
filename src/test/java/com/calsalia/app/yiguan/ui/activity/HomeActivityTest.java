/*
 * Drives HomeActivity through its menus and the screens they lead to. With a signed-in user the
 * grid shows two menus. One opens its web page directly; the other first asks for a role in a
 * dialog, then opens that role's attendance page. The phone entry leads to settings, whose entries
 * open the agreement, privacy and coin pages in the web container. Confirming logout there returns
 * to the code login and clears the session. Without a user the grid offers a mock entry that opens
 * clock-in, where the clock view responds only after its checkbox is ticked.
 */
package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.data.block.LoginBlock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older menu-grid home, started by its intent: menu taps, the role dialog, the settings page, the mock clock-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void menusRoleDialogAndSettings() throws Exception {
        Launcher.signIn("13800000001", 0);
        Activity home = Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView menus = home.findViewById(R.id.recycler_view);
        // The grid fills asynchronously; waiting for two children makes sure positions 0 and 1
        // exist before they are tapped.
        Await.until("the menu grid", () -> menus.getChildCount() == 2);

        menus.getChildAt(1).performClick(); // 进度: one menu, opened at once
        opened("https://portal.example/fe-admin/schedule");
        menus.getChildAt(0).performClick(); // 考勤: a menu for each role, asked first
        ViewGroup roles = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog content has one container whose child 0 is the title and child 2 the role
        // row, so these indexes follow that layout.
        roles = (ViewGroup) roles.getChildAt(0);
        assertEquals("请选择考勤对应的职务", ((TextView) roles.getChildAt(0)).getText().toString());
        assertEquals("班组长", ((TextView) roles.getChildAt(2)).getText().toString());
        roles.getChildAt(2).performClick();
        opened("https://portal.example/fe-workers/roles/BW1/attendance");

        home.findViewById(R.id.phone).performClick();
        Activity setting = Await.activity(SettingActivity.class);
        assertEquals(SettingActivity.class, setting.getClass());
        // The coin entry's label is awaited before any click, so the later taps hit a filled page.
        Await.until("the long-coin entry", () -> Launcher.visibleTexts(setting).contains("龙龙币"));
        setting.findViewById(R.id.ll_user_privacy_id).performClick(); // the local link and the server's: the same page
        opened("https://h5.example/user.html");
        setting.findViewById(R.id.ll_secret_privacy_id).performClick();
        opened("https://h5.example/privacy.html");
        setting.findViewById(R.id.ll_long_coin).performClick();
        // The expected coin page is whatever URL the backend data holds.
        opened(BackendServer.data().get("longCoinUrl").getAsString());

        setting.findViewById(R.id.tv_logout_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Activity login = Await.activity(LoginByAuthCodeActivity.class);
        assertEquals(LoginByAuthCodeActivity.class, login.getClass());
        // The session flag is polled, not read once, so the check holds even if clearing it
        // finishes after the login page starts.
        Await.until("the sign-out", () -> !LoginBlock.INSTANCE.isLogin());
    }

    @Test
    public void withoutUserMockMenuOpensClockIn() throws Exception {
        // No sign-in here, unlike the first test, so the home shows its mock menu.
        Activity home = Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        RecyclerView menus = home.findViewById(R.id.recycler_view);
        Await.until("the mock menu", () -> Launcher.visibleTexts(home).contains("打卡管理"));
        menus.getChildAt(0).performClick();

        Activity clock = Await.activity(ClockInActivity.class);
        assertEquals(ClockInActivity.class, clock.getClass());
        assertFalse(clock.findViewById(R.id.ll_clock_view).isEnabled()); // a tap does nothing before the tick
        ((CheckBox) clock.findViewById(R.id.cb_click_able)).setChecked(true);
        clock.findViewById(R.id.ll_clock_view).performClick();
        assertEquals("打卡成功啦", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the tap's H5 page in the web container, by its URL, passing over other starts (a wrong page times out). */
    private static void opened(String url) throws InterruptedException {
        Intent page = Await.started("the page " + url, i -> url.equals(i.getStringExtra("url")));
        assertEquals(JsBridgeActivity.class.getName(), page.getComponent().getClassName());
    }
}
