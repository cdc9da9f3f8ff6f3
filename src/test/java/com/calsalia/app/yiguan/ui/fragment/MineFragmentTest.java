/*
 * Drives MainActivity's Mine tab under Robolectric against the local test backend, reading its
 * request log (BackendServer.requests()) and data (BackendServer.data()) to confirm calls and
 * their effects. Each test signs in with a fixed mobile, opens the tab through mineTab, and acts
 * on its views: the header, voice dialog, web rows and scan button; the role row and
 * SelectRoleActivity; and the logout confirmation. The helpers texts and clickText walk a view
 * tree depth-first, so assertions match on rendered text rather than on item ids. JUnit builds a
 * new instance, and so a new Backend rule, for each test method.
 */
package com.calsalia.app.yiguan.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.calsalia.app.maia.scancode.activity.HWCaptureActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.app.yiguan.ui.activity.SelectRoleActivity;
import com.calsalia.app.yiguan.data.response.RoleItemBean;
import com.calsalia.library.baselib.ext.MmkvExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

/** The Mine tab of MainActivity, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * The signed-in mobile. It shows masked as 138****0001 in the header, and it is the suffix of
     * the MMKV key that holds the chosen voice (setting_language_value13800000001).
     */
    private static final String MOBILE = "13800000001";

    @Rule
    public final Backend backend = new Backend();

    /**
     * One sign-in covers the header, the config-dependent rows, the voice choice, the web rows and
     * the scan entry.
     */
    @Test
    public void headerVoiceAndPagesAsConfigAndRoleAllow() throws Exception {
        Launcher.signIn(MOBILE, 0); // BM2
        Activity main = Launcher.start(); // the next start fetches the app config
        // The start can end on another activity first, so when it is not MainActivity the test
        // waits for one to start.
        if (!(main instanceof MainActivity)) {
            main = Await.activity(MainActivity.class);
        }
        // The config lands in the mmkv_save store under app_config_info, and the relaunch must
        // come after that key exists.
        Await.until("the app config", () -> MMKV.mmkvWithID("mmkv_save").containsKey("app_config_info"));
        main = Launcher.launch(new Intent(main, MainActivity.class)); // a tab made after it came reads it
        View mine = mineTab(main);
        // The long-coin row's visibility is the sign that the config has been applied; the
        // work-day and safety-helmet rows are then expected as well.
        Await.until("the long-coin row", () -> mine.findViewById(R.id.ll_long_coin).isShown());
        List<String> texts = texts(mine);
        // texts keeps only shown, non-empty TextViews, so the list holds the masked mobile, the
        // name, the company-role label and the version as drawn. Printing the list gives the
        // failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("手机号：138****0001", "张三", "示范建设集团-项目经理", "V1.0.0")));
        assertTrue(mine.findViewById(R.id.ll_work_day).isShown() && mine.findViewById(R.id.ll_safety_helmet).isShown());

        // the voice language: the stand-in's voices in the bottom dialog, the pick saved per mobile
        Await.until("the voices", () -> BackendServer.requests().stream().anyMatch(r -> r.endsWith("/getVoiceData")));
        // A one-element array lets the lambda hand out the dialog it saw, because a lambda can
        // only capture effectively final locals.
        Dialog[] shown = new Dialog[1];
        // The row is tapped again on each check. A dialog opened before the voices arrived lacks
        // the backend's entries, so polling continues until the newest dialog lists 粤语（女声）.
        Await.until("the stand-in's voices in the dialog", () -> {
            mine.findViewById(R.id.ll_language).performClick();
            shown[0] = ShadowDialog.getLatestDialog(); // the dialog of this tap
            return texts(shown[0].getWindow().getDecorView()).contains("粤语（女声）");
        });
        Dialog dialog = shown[0];
        List<String> items = texts(dialog.getWindow().getDecorView());
        // a tap before the voices came showed the built-in list, which stays beside them
        assertTrue(items.toString(), items.containsAll(List.of("普通话", "普通话（女声）", "普通话（男声）", "粤语（女声）")));
        // clickText taps every TextView with exactly this text. The pick is then expected under
        // the key for this mobile with the backend's value xiaomei, and also in tv_language.
        clickText(dialog.getWindow().getDecorView(), "粤语（女声）");
        assertEquals("xiaomei", MmkvExtKt.getMmkvSave().decodeString("setting_language_value" + MOBILE));
        assertEquals("粤语（女声）", ((TextView) mine.findViewById(R.id.tv_language)).getText().toString());

        // the H5 pages open the web container with the URL the code builds
        assertWebPage(mine, R.id.ll_long_coin, "https://app.example/longcoin/index.html"); // after its own request
        assertWebPage(mine, R.id.ll_user_privacy_id, "https://static.example/html/user.html");
        assertWebPage(mine, R.id.ll_secret_privacy_id, "https://static.example/html/privacy.html");
        assertWebPage(mine, R.id.ll_cancel, "https://static.portal.example/html/close.html");
        assertWebPage(mine, R.id.ll_work_day, "https://portal.example/fe-admin/attendance");
        assertWebPage(mine, R.id.ll_safety_helmet, "https://portal.example/fe-workers/device/safetyHat");

        // Camera and storage permissions are granted up front, so the scan tap is expected to
        // start HWCaptureActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mine.findViewById(R.id.iv_scan).performClick();
        Await.started(HWCaptureActivity.class);
    }

    /**
     * Switches role from the Mine tab through SelectRoleActivity. It then checks that the tab
     * replaces a stored role differing from the one the backend marks as selected.
     */
    @Test
    public void roleSwitchFromMineAndBySelf() throws Exception {
        Activity main = Launcher.signIn(MOBILE, 0);
        View mine = mineTab(main);
        MMKV mmkv = MmkvExtKt.getMmkv();
        // The role saved at sign-in is kept so it can be written back later to create the
        // mismatch.
        RoleItemBean first = mmkv.decodeParcelable("select_role_info", RoleItemBean.class);
        Await.until("the role more arrow", () -> mine.findViewById(R.id.roleMore).isShown());
        mine.findViewById(R.id.ll_userRole).performClick();
        Activity roles = Await.activity(SelectRoleActivity.class);
        // The role page must know it came from Mine. After confirming, the test expects a
        // MainActivity intent with SELECT_INDEX 4, the Mine page's index in vp2_home.
        assertTrue(roles.getIntent().getBooleanExtra("isFromMine", false));
        RecyclerView list = roles.findViewById(R.id.rv_select_role);
        // The backend offers two roles. The second row is picked and then confirmed.
        Await.until("the role list", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        roles.findViewById(R.id.tv_select_confirm).performClick();
        Intent back = Await.started("MainActivity on tab 4", i -> MainActivity.class.getName()
                .equals(i.getComponent().getClassName()) && i.getIntExtra(MainActivity.SELECT_INDEX, -1) == 4);
        // Robolectric only records started intents and does not deliver them. The test therefore
        // hands the return to the existing MainActivity as onNewIntent itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back); // singleTask
        Await.until("the new role", () -> texts(mine).contains("城投置业有限公司-建设单位负责人"));
        assertEquals(4, ((androidx.viewpager2.widget.ViewPager2) main.findViewById(R.id.vp2_home)).getCurrentItem());

        // a stored role that is not the one the stand-in marks selected: the tab switches to the selected one by itself
        mmkv.encode("select_role_info", first);
        // Role-switch requests are counted before the second delivery. A larger count afterwards
        // proves the tab made its own switch instead of showing text already on screen.
        long switches = BackendServer.requests().stream().filter(r -> r.endsWith("/generateTokenForRole")).count();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        Await.until("the switch back", () -> BackendServer.requests().stream()
                .filter(r -> r.endsWith("/generateTokenForRole")).count() > switches
                && texts(mine).contains("城投置业有限公司-建设单位负责人"));
        // After the switch back, the stored role is the backend's selected one (roleId 12), not
        // the first role written back above.
        assertEquals(12, mmkv.decodeParcelable("select_role_info", RoleItemBean.class).getRoleId());
    }

    /**
     * Logout after the confirm dialog: the login screen in a cleared task, a device sign-out
     * request, a push status change, and MMKV emptied except for one flag.
     */
    @Test
    public void logoutAfterConfirm() throws Exception {
        Activity main = Launcher.signIn(MOBILE, 0);
        View mine = mineTab(main);
        mine.findViewById(R.id.tv_logout_id).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        // The request count is taken before the tap, so only calls made by the logout are
        // searched.
        int before = BackendServer.requests().size();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = Await.started(LoginByAuthCodeActivity.class);
        // The mask keeps just these two bits, so both NEW_TASK and CLEAR_TASK must be set,
        // whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Await.until("device sign-out and push de-register", () -> lastPushStatus().equals("2"));
        assertTrue(BackendServer.requests().subList(before, BackendServer.requests().size()).stream()
                .anyMatch(r -> r.endsWith("/devices/actions/signIn")));
        MMKV mmkv = MmkvExtKt.getMmkv();
        // assertArrayEquals needs exactly this one key, so any other leftover key fails the test.
        assertArrayEquals(new String[] {"is_show_privacy"}, mmkv.allKeys()); // cleared, the privacy flag kept
        assertTrue(mmkv.decodeBool("is_show_privacy", false));
    }

    /**
     * Returns loginStatus of the last entry in pushDevices. With no entries it returns an empty
     * result that never matches "2".
     */
    private static String lastPushStatus() {
        String status = "";
        for (JsonElement e : BackendServer.data().getAsJsonArray("pushDevices")) {
            status = e.getAsJsonObject().get("loginStatus").getAsString();
        }
        return status;
    }

    /** Taps the Mine tab and returns its fragment's view. */
    private static View mineTab(Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.navigation_mine);
        // Idling the main looper runs the work posted by the selection. The page then exists
        // before its lookup by tag f4, which is ViewPager2's FragmentStateAdapter naming: "f" plus
        // the item id.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f4").requireView();
    }

    /** Taps the row and waits for the web container with this URL, passing over other starts. */
    private static void assertWebPage(View mine, int row, String url) throws Exception {
        mine.findViewById(row).performClick();
        HomeFragmentTest.assertWebPage(url);
    }

    /**
     * Walks depth-first in child order. Groups are visited even when hidden, but their TextViews
     * then fail isShown and are left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Does not stop at the first match. Every TextView in the tree whose whole text equals the
     * label gets clicked.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
