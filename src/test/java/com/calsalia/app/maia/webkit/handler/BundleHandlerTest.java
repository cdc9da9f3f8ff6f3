package com.calsalia.app.maia.webkit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.Page;
import com.calsalia.app.yiguan.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** bundle/* (app and device facts, brightness, clipboard) and device/audioOutput from a page the app opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class BundleHandlerTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void appDeviceBrightnessClipboardAndAudio() throws Exception {
        Page page = Page.openFromHome();
        JSONObject app = page.call("bundle/app");
        assertEquals("com.calsalia.app.yiguan", app.getString("identifier"));
        assertEquals("1.0.0", app.getString("appVersion"));
        JSONObject device = page.call("bundle/device");
        assertEquals("android", device.getString("os"));
        assertTrue(device.toString(), device.containsKey("model") && device.containsKey("diskSpaceFree")
                && device.containsKey("statusBarHeight") && device.containsKey("deviceId"));

        // mode is a percentage: 40 becomes a window screenBrightness of 40 / 100 = 0.4.
        assertEquals("0", page.call("bundle/setScreenBrightness?mode=40").getString("status"));
        assertEquals(0.4f, page.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // mode=-1 sets screenBrightness to -1, the window value for no override.
        assertEquals("0", page.call("bundle/setScreenBrightness?mode=-1").getString("status")); // follow the system
        assertEquals(-1f, page.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Anything above 100, a non-integer or a missing mode answers 1000.
        assertEquals("1000", page.call("bundle/setScreenBrightness?mode=101").getString("status"));
        assertEquals("1000", page.call("bundle/setScreenBrightness?mode=50.5").getString("status")); // not an integer
        assertEquals("1000", page.call("bundle/setScreenBrightness").getString("status"));

        // isToast=1 shows the "复制成功" toast; getClipboardData then reads back the number just
        // copied.
        assertEquals("0", page.call("bundle/copy?content=13800000002&isToast=1").getString("status"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", page.call("bundle/getClipboardData").getString("data"));
        // copy with no content answers 1000, and an isToast value other than 1 (here 2) answers
        // 1001.
        assertEquals("1000", page.call("bundle/copy?isToast=1").getString("status"));
        assertEquals("1001", page.call("bundle/copy?content=x&isToast=2").getString("status"));

        AudioManager audio = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        // mode=1 turns the speakerphone on. mode=0 turns it off and leaves the audio mode at
        // MODE_IN_COMMUNICATION.
        assertEquals("0", page.call("device/audioOutput?mode=1").getString("status"));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("0", page.call("device/audioOutput?mode=0").getString("status"));
        assertEquals(false, audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }
}
