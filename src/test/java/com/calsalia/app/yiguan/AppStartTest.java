/*
 * Checks that a first start, followed from the launcher by Launcher.start, ends on
 * LoginByAuthCodeActivity with the get-code and login labels shown. The labels are looked up
 * through the activity's own strings, so the check tracks the resources.
 */
package com.calsalia.app.yiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartReachesLoginScreen() throws Exception {
        Activity activity = Launcher.start();

        assertEquals(LoginByAuthCodeActivity.class, activity.getClass());
        List<String> texts = Launcher.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.get_auth_code)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login)));
    }
}
