/*
 * Signs in, runs sdkInit as the app's next start would, then reads the zhuge_standin preferences
 * to check that the user id and the user's role were recorded.
 */
package com.calsalia.app.maia.stats.biz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.SdkManagerKt;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Zhuge statistics as the app starts them (SdkManager's initZhuGe). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    @Rule
    public final Backend backend = new Backend();

    /** The next start of a signed-in app (privacy accepted: TurboApplication runs sdkInit) identifies the user and role. */
    @Test
    public void nextStartIdentifiesTheSignedInUser() throws Exception {
        // The sign-in must come first so sdkInit finds a signed-in user, here id 1001 with role
        // 11.
        Launcher.signIn("13800000001", 0);
        SdkManagerKt.sdkInit();

        assertTrue(StatisticsManager.isInited());
        SharedPreferences zhuge = RuntimeEnvironment.getApplication().getSharedPreferences("zhuge_standin", Context.MODE_PRIVATE);
        // The uid is kept as a string, while the user JSON holds the same id as a number.
        assertEquals("1001", zhuge.getString("uid", null));
        JSONObject user = new JSONObject(zhuge.getString("user", null));
        assertEquals(1001, user.getInt("userid"));
        assertEquals(11, user.getInt("roleId"));
        assertEquals("项目经理", user.getString("roleName"));
    }
}
