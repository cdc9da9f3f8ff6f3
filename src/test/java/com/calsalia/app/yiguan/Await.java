package com.calsalia.app.yiguan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Bounded waits for the app's background requests: idles the (paused) main looper between short sleeps. */
public final class Await {

    private Await() {
    }

    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and starts it as Launcher does. */
    public static Activity nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        until("an activity start", () -> (next[0] = Launcher.nextStarted()) != null);
        return Launcher.launch(next[0]);
    }
}
