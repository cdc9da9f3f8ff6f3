/*
 * Sends WeChat OpenSDK responses to the app's WXEntryActivity through MMessageActV2, then waits
 * for the start that results. A launch-mini-program response must start MainActivity and finish
 * the entry activity. A SendAuth response must start nothing and leave it open. answer packs any
 * BaseResp into the bundle with toBundle, so one helper serves both responses.
 */
package com.calsalia.app.yiguan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answer after the app opened a mini program, through the OpenSDK channel to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void miniProgramAnswerReturnsToMainOthersStay() throws Exception {
        Launcher.signIn("13800000001", 0);
        WXLaunchMiniProgram.Resp back = new WXLaunchMiniProgram.Resp();
        // extMsg carries the mini program's reply text. The check is only that the answer leads
        // home.
        back.extMsg = "from mini program";
        Activity entry = Launcher.launch(answer(back));
        Intent main = Await.started("the home", i -> MainActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        SendAuth.Resp auth = new SendAuth.Resp(); // a response type the app does not handle
        auth.code = "code";
        entry = Launcher.launch(answer(auth));
        // No start may follow the auth response, and the entry activity must stay open.
        assertNull(Launcher.nextStarted());
        assertFalse(entry.isFinishing());
    }

    /** The intent that WeChat's OpenSDK channel sends to the app's WXEntryActivity. */
    private static Intent answer(BaseResp resp) throws InterruptedException {
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to the app's own package. The test then waits for the
        // WXEntryActivity start that send causes, instead of launching that activity directly.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return Await.started("the entry", i -> WXEntryActivity.class.getName().equals(i.getComponent().getClassName()));
    }
}
