package com.calsalia.app.yiguan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): starts the app from its launcher and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Launcher.start();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : Launcher.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
