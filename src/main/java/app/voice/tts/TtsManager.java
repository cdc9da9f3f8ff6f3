/*
 * Singleton that reads text aloud with the Android TextToSpeech engine and reports the result to a
 * JavaScript callback on the page. Each content string is both the utterance id and the key into
 * callbacks, so the progress listener can find the callback to answer. speak stores the callback
 * and creates the engine if needed. It then speaks at once, fails at once, or parks the text until
 * the engine's init callback runs. reply removes the entry and posts the result to the main
 * thread.
 */
package app.voice.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.bridge.PageBridgeHandler;

/**
 * 文字转语音播报: 用系统TTS引擎朗读, 播报结束（或失败）时回调H5
 */
public class TtsManager {

    private static volatile TtsManager instance;

    private TextToSpeech tts;
    private boolean ready;
    private boolean failed;
    private String pendingContent;
    /**
     * Maps content to "jsCallback\ntaskId". Speaking the same content again replaces the earlier
     * callback, and each entry is answered at most once.
     */
    private final Map<String, String> callbacks = new HashMap<>();

    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    private void ensureEngine() {
        // Reuses an engine that works or is still starting up; only a failed engine is shut down
        // and rebuilt.
        if (tts != null && !failed) {
            return;
        }
        if (tts != null) {
            tts.shutdown();
        }
        failed = false;
        tts = new TextToSpeech(GlobalConfig.getApplication(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) {
                tts.setLanguage(Locale.CHINA);
                if (pendingContent != null) {
                    speakNow(pendingContent);
                }
            } else {
                LogUtils.e("TTS引擎初始化失败: " + status);
                // On init failure, the parked request is answered with false before the engine is
                // marked failed.
                reply(pendingContent, false);
                failed = true;
            }
            pendingContent = null;
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                reply(utteranceId, true);
            }

            @Override
            public void onError(String utteranceId) {
                reply(utteranceId, false);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                reply(utteranceId, false);
            }
        });
    }

    /**
     * @param token        用户token
     * @param taskId       播报任务id, 随结果回传给H5
     * @param content      播报内容
     * @param jsCallback   H5回调方法
     */
    public synchronized void speak(String token, String taskId, String content, String jsCallback) {
        callbacks.put(content, jsCallback + "\n" + (taskId == null ? "" : taskId));
        ensureEngine();
        if (ready) {
            speakNow(content);
        } else if (failed) {
            reply(content, false);
        } else {
            // Only one text can wait for init, so a later speak before init replaces it.
            pendingContent = content;
        }
    }

    private void speakNow(String content) {
        // QUEUE_FLUSH drops the utterance in progress, and that utterance then reports through
        // onStop.
        tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, content);
    }

    private synchronized void reply(String content, boolean success) {
        String entry = content == null ? null : callbacks.remove(content);
        if (entry == null) {
            return;
        }
        // Splits at the first newline only, so "cb\n42" gives callback "cb" and taskId "42". A
        // null taskId was stored as "".
        String[] parts = entry.split("\n", 2);
        Map<String, Object> result = new HashMap<>(2);
        result.put("taskId", parts[1]);
        result.put("finished", success);
        // The JavaScript call runs on the main thread. On failure it receives null instead of the
        // result map.
        MainThreadPostUtils.post(() -> PageBridgeHandler.INSTANCE.callJs(parts[0], success ? result : null));
    }

    /**
     * 停止当前播报
     */
    public synchronized void pause() {
        if (tts != null) {
            tts.stop();
        }
        // Because callbacks is cleared, the onStop caused by tts.stop finds no entry, and no reply
        // is sent for speech that was stopped.
        callbacks.clear();
    }

    /**
     * 释放TTS引擎
     */
    public synchronized void release() {
        pause();
        if (tts != null) {
            tts.shutdown();
            // A null engine makes the next speak build a new one through ensureEngine.
            tts = null;
            ready = false;
        }
    }
}
