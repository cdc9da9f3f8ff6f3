package com.calsalia.app.yiguan;

import android.app.Activity;

import backend.BackendServer;

import com.calsalia.app.maia.base.common.http.BackendInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in in-process on a free port, points the app at it
 * ({@code yiguan.backend}), starts the app from its launcher and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start(0);
        System.setProperty(BackendInterceptor.SETTING, BackendServer.origin());
        System.out.println("Backend stand-in: " + BackendServer.origin());
        try {
            Activity activity = Launcher.start();
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : Launcher.visibleTexts(activity)) {
                System.out.println("  " + text);
            }
        } finally {
            BackendServer.stop();
        }
    }
}
