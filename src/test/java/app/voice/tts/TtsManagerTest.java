/*
 * Tests TtsManager's process-wide instance under Robolectric. The first test speaks, then checks
 * that one engine is stopped by a screen-off broadcast, stopped again once every started activity
 * stops, and shut down by onTerminate; the second checks that an engine whose init failed is
 * replaced on the next speak. Both sign in and call release first, so no engine carries over from
 * another test.
 */
package app.voice.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** TTS stops when the screen goes off or the app goes to the background, and is released when the app terminates. */
@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void pausedOnScreenOffAndBackgroundReleasedOnTerminate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class); // the device starts the manifest's providers; Robolectric does not
        List<Activity> shown = new ArrayList<>(); // the activities started so far: the app goes to the background when all stop
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { shown.add(activity); }
            // Stopped activities leave the list, so after the loop below stops each one, shown is
            // empty.
            @Override public void onActivityStopped(Activity activity) { shown.remove(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Launcher.signIn("13800000001", 0);
        TtsManager.getInstance().release(); // the manager is process-wide: no engine left from an earlier test

        TtsManager.getInstance().speak("token", "task", "第一条", "onTts"); // as the page's /startPlayTTS does
        // speak creates the engine, but it speaks only after the init callback reports success.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's TTS service binds
        assertEquals("第一条", engine.getLastSpokenText());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // MainActivity's ScreenListener
        // Idling delivers the broadcast to its receiver before the stopped check.
        idle();
        assertTrue(engine.isStopped());

        TtsManager.getInstance().speak("token", "task", "第二条", "onTts");
        // The second speak reuses the initialised engine, so the same shadow sees the new text and
        // its stopped flag is cleared.
        assertEquals("第二条", engine.getLastSpokenText());
        assertFalse(engine.isStopped());
        // Iterates a copy because stopping an activity removes it from shown, which would break
        // iteration over the live list.
        for (Activity activity : new ArrayList<>(shown)) { // the user leaves the app
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        // Advances the main looper's clock by one second, so work posted with a delay of up to
        // that long also runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(engine.isStopped());

        // onTerminate releases the engine, which shows as shutdown rather than merely stopped.
        app.onTerminate();
        assertTrue(engine.isShutdown());
    }

    @Test
    public void failedEngineIsReplacedOnTheNextRequest() throws Exception {
        Launcher.signIn("13800000001", 0);
        TtsManager.getInstance().release();
        TtsManager.getInstance().speak("token", "task", "第一条", "onTts");
        TextToSpeech failed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR); // the TTS service fails to bind

        // After a failed init the next speak must not reuse that engine; the new one speaks once
        // its own init succeeds.
        TtsManager.getInstance().speak("token", "task", "第二条", "onTts");
        TextToSpeech next = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame("a new engine for the next request", failed, next);
        shadowOf(next).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("第二条", shadowOf(next).getLastSpokenText());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
