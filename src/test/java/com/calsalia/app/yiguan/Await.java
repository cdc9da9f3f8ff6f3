package com.calsalia.app.yiguan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

    /**
     * Waits for a start that the step caused: the first started activity that matches, passing over the others (a
     * time-out names them).
     */
    public static Intent started(String what, Predicate<Intent> caused) throws InterruptedException {
        Intent[] found = new Intent[1];
        List<String> seen = new ArrayList<>();
        try {
            until(what, () -> {
                for (Intent next; (next = Launcher.nextStarted()) != null; ) {
                    if (caused.test(next)) {
                        found[0] = next;
                        return true;
                    }
                    seen.add(next.getComponent().getShortClassName() + (next.hasExtra("url") ? " " + next.getStringExtra("url") : ""));
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; starts seen: " + seen, e);
        }
        return found[0];
    }

    /** Waits for the start of this screen, passing over other starts. */
    public static Intent started(Class<? extends Activity> type) throws InterruptedException {
        return started(type.getSimpleName(), i -> type.getName().equals(i.getComponent().getClassName()));
    }

    /** Waits for the start of this screen, passing over other starts, and starts it as Launcher does. */
    public static <T extends Activity> T activity(Class<T> type) throws Exception {
        return type.cast(Launcher.launch(started(type)));
    }

    /** Waits for the next activity the app starts and starts it as Launcher does. */
    public static Activity nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        until("an activity start", () -> (next[0] = Launcher.nextStarted()) != null);
        return Launcher.launch(next[0]);
    }
}
