/*
 * Drives the SMS-code sign-in from the app's first screen against BackendServer, reading the
 * issued code back from the server, and checks what the app stores and where it goes next. signIn
 * fills mobile and code, ticks the privacy box, logs in and picks the first of two roles; two
 * tests build on it. wrongMobileRejectedCodeAndLock checks the number check, a single code
 * request, four counted failures and the lock dialog on the fifth. restart stands for the next app
 * start: it steps past the splash to whichever screen the splash then asks for.
 */
package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.data.block.LoginBlock;
import com.calsalia.app.yiguan.data.response.LoginUserInfo;
import com.calsalia.app.yiguan.data.response.RoleItemBean;
import com.calsalia.library.baselib.ext.MmkvExtKt;
import com.tencent.mmkv.MMKV;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String MOBILE = "13800000001";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void codeLoginAndRoleOpenMain() throws Exception {
        assertEquals(MainActivity.class, signIn().getClass());

        MMKV mmkv = MmkvExtKt.getMmkv();
        LoginUserInfo user = mmkv.decodeParcelable("user_login_info", LoginUserInfo.class);
        assertEquals(11, user.getSelectedRoleId()); // the tokens of the chosen role, not of the sign-in
        assertEquals(user.getAccessToken(), mmkv.decodeString("user_access_token"));
        assertEquals(user.getRefreshToken(), mmkv.decodeString("user_refresh_token"));
        // The chosen role is also saved on its own under select_role_info, and its id must agree
        // with the one in the user info.
        assertEquals(11, mmkv.decodeParcelable("select_role_info", RoleItemBean.class).getRoleId());
        assertEquals(1001, mmkv.decodeInt("user_id"));
        assertTrue(LoginBlock.INSTANCE.isLogin());
    }

    @Test
    public void wrongMobileRejectedCodeAndLock() throws Exception {
        Activity login = Launcher.start();
        EditText mobile = login.findViewById(R.id.et_mobile);
        // Ten digits, one short of MOBILE. The later count of exactly one sendAuthCode request
        // shows that this click sent none.
        mobile.setText("1380000000");
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号码～", ShadowToast.getTextOfLatestToast());

        mobile.setText(MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        // The test takes tv_get_code turning disabled as the sign that the code was requested, so
        // lastSmsCode has something to return.
        Await.until("the SMS code", () -> !login.findViewById(R.id.tv_get_code).isEnabled());
        assertEquals(1, BackendServer.requests().stream().filter(r -> r.endsWith("/sendAuthCode")).count());

        // Picks a code that surely differs from the issued one: 111111 when the server issued
        // 000000, otherwise 000000.
        String wrongCode = "000000".equals(BackendServer.lastSmsCode(MOBILE)) ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_auth_code)).setText(wrongCode);
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        for (int left = 4; left > 0; left--) { // the server's message for each wrong code
            // left runs 4, 3, 2, 1, so each toast must show the server's count of tries remaining,
            // in that order.
            String expected = "验证码错误，还可尝试" + left + "次";
            login.findViewById(R.id.btn_login).performClick();
            Await.until(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        login.findViewById(R.id.btn_login).performClick(); // the 5th wrong code locks: HTTP 429
        String locked = "验证码错误次数过多，您的账户已锁定，请1小时后重试";
        Await.until("the lock dialog", () -> ShadowDialog.getLatestDialog() != null // by its text, not a loading one
                && Launcher.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(locked));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message view must hold exactly the lock text, not just contain it
        // somewhere.
        assertEquals(locked, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void nextStartRefreshesTokenOrGoesToLogin() throws Exception {
        signIn();
        MMKV mmkv = MmkvExtKt.getMmkv();
        String refreshToken = mmkv.decodeString("user_refresh_token");
        // Marks the request log so the wait below looks only at requests made by the restart.
        int before = BackendServer.requests().size();

        assertEquals(MainActivity.class, restart().getClass());
        // A changed refresh token shows that the restart exchanged the stored one with the server.
        assertNotEquals(refreshToken, mmkv.decodeString("user_refresh_token"));
        Await.until("app config and device sign-in", () -> {
            List<String> sent = BackendServer.requests().subList(before, BackendServer.requests().size());
            return sent.stream().anyMatch(r -> r.endsWith("/getAppControlConfig"))
                    && sent.stream().anyMatch(r -> r.endsWith("/devices/actions/signIn"));
        });

        mmkv.encode("user_refresh_token", refreshToken); // already used: the server rejects it
        assertEquals(LoginByAuthCodeActivity.class, restart().getClass());
    }

    /** The next start: the splash goes on when the token refresh comes back. */
    private static Activity restart() throws Exception {
        // If the first screen is the splash, the method waits for its start intent to MainActivity
        // or LoginByAuthCodeActivity and launches it. Any other first screen is returned as it is.
        String home = MainActivity.class.getName(), login = LoginByAuthCodeActivity.class.getName();
        Activity screen = Launcher.start();
        return screen instanceof SplashActivity ? Launcher.launch(Await.started("the home or the login",
                i -> home.equals(i.getComponent().getClassName()) || login.equals(i.getComponent().getClassName()))) : screen;
    }

    private static Activity signIn() throws Exception {
        Activity login = Launcher.start();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        Await.until("the SMS code", () -> !login.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) login.findViewById(R.id.et_auth_code)).setText(BackendServer.lastSmsCode(MOBILE));
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();

        // The role list holds two rows. The first row is the role whose id 11
        // codeLoginAndRoleOpenMain expects to find stored.
        Activity roles = Await.activity(SelectRoleActivity.class);
        assertEquals(SelectRoleActivity.class, roles.getClass());
        RecyclerView list = roles.findViewById(R.id.rv_select_role);
        Await.until("the role list", () -> list.getChildCount() == 2);
        assertTrue(Launcher.visibleTexts(roles).contains("示范建设集团-项目经理"));
        list.getChildAt(0).performClick();
        roles.findViewById(R.id.tv_select_confirm).performClick();
        return Await.activity(MainActivity.class);
    }
}
