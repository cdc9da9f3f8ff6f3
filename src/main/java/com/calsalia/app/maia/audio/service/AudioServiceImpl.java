/*
 * Audio service registered with ARouter. It records 16 kHz mono 16-bit PCM from the microphone
 * into a timestamped file while a non-cancelable dialog offers Done and Cancel. When asked, it
 * then sends the finished file to the system speech recognizer. A background thread writes audio
 * for as long as the volatile mRecording flag is true, and the dialog buttons or stopRecord clear
 * that flag. init must run before the overloads that choose the default folder, because they read
 * mContext.
 */
package com.calsalia.app.maia.audio.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.AudioService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 语音插件：录音弹框（完成/取消），16kHz 单声道 16位 PCM 录到调用方给的目录；转文字交给系统语音识别
 */
@Route(path = BaseConstant.ServicePath.SERVICE_AUDIO)
public class AudioServiceImpl implements AudioService {

    /**
     * The recorder and the recognizer intent both use this rate, so they describe the same audio.
     */
    public static final int SAMPLE_RATE = 16000;

    private Context mContext;
    /**
     * The main thread writes this flag and the recorder thread reads it; false ends the read loop.
     */
    private volatile boolean mRecording;
    private AlertDialog mDialog;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void startRecord(@NonNull FragmentActivity activity, AudioRecordCallback callback) {
        // The default save folder is "audio" under the app's external files directory.
        startRecord(activity, new File(mContext.getExternalFilesDir(null), "audio").getAbsolutePath(), callback);
    }

    /**
     * 调用方（AudioHandler）第二个参数传的是保存目录；onSummit 的第二、三个参数按调用方读作结果码与信息
     */
    @Override
    public void startRecord(@NonNull FragmentActivity activity, String authname, AudioRecordCallback callback) {
        // No recognition callback is passed, so only recording runs.
        record(activity, authname, callback, null);
    }

    @Override
    public void startRecordAndTextRecognition(@NonNull FragmentActivity activity, @NonNull String authname, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback) {
        // Uses the same default folder as startRecord and passes it on as scene.
        startRecordAndTextRecognition(activity, authname, new File(mContext.getExternalFilesDir(null), "audio").getAbsolutePath(), callback, recognitionCallback);
    }

    /**
     * 调用方（AudioHandler）以 scene 传保存目录
     */
    @Override
    public void startRecordAndTextRecognition(@NonNull FragmentActivity activity, @NonNull String authname, String scene, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback) {
        // Only scene, used as the folder, reaches record; authname goes no further.
        record(activity, scene, callback, recognitionCallback);
    }

    @Override
    public void stopRecord() {
        // Clears the flag so the recorder thread stops, then closes the dialog. No callback fires
        // and nothing waits for the thread.
        mRecording = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void record(FragmentActivity activity, String dir, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback) {
        File folder = new File(dir);
        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        folder.mkdirs();
        File pcm = new File(folder, "AUD_" + System.currentTimeMillis() + ".pcm");
        long start = System.currentTimeMillis();
        // The flag must be set before the thread starts. Otherwise the loop in writePcm could see
        // false and exit at once.
        mRecording = true;
        Thread recorder = new Thread(() -> writePcm(pcm), "maia-audio");
        recorder.start();
        // Fires once the thread has started, before the dialog is shown and possibly before the
        // microphone is open.
        callback.onAudioStart();
        // Since the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only the two buttons or stopRecord end the recording.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle("录音中…")
                .setCancelable(false)
                .setPositiveButton("完成", (dialog, which) -> {
                    // Waits for the recorder to finish writing before the file path is handed out.
                    stop(recorder);
                    // Counts whole seconds, rounded down, so 2.9 s gives "2".
                    String duration = String.valueOf((System.currentTimeMillis() - start) / 1000);
                    callback.onAudioEnd(pcm.getAbsolutePath());
                    // Passes result code 0 and the duration string as the message, which is how
                    // the caller reads them.
                    callback.onSummit(pcm.getAbsolutePath(), 0, duration);
                    if (recognitionCallback != null) {
                        recognize(activity, pcm, recognitionCallback);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    stop(recorder);
                    // On cancel the partial file is deleted, and neither onAudioEnd nor onSummit
                    // is called.
                    pcm.delete();
                    callback.onCancel();
                })
                .show();
    }

    private void stop(Thread recorder) {
        mRecording = false;
        try {
            // Waits at most one second. If the thread is still running after that, the file may
            // still be open when the callbacks run.
            recorder.join(1000);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the interrupt is not lost.
            Thread.currentThread().interrupt();
        }
    }

    private void writePcm(File pcm) {
        // Uses the device minimum buffer for this format, with a floor of 2048 bytes. A negative
        // error code from getMinBufferSize also results in 2048.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord audioRecord = null;
        // The file opens first. try-with-resources closes it, and finally releases the recorder
        // whatever the outcome.
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
            byte[] buffer = new byte[size];
            // The flag is checked only between reads, so stopping can take one buffer's time. At
            // 2048 bytes that is 1024 samples, or 64 ms at 16 kHz.
            while (mRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Zero or negative read results are skipped; they do not end the loop.
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the dialog and its callbacks carry on as normal.
            LogUtils.e(e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    /**
     * 录好的 PCM 交给系统语音识别
     */
    private void recognize(FragmentActivity activity, File pcm, AudioRecognitionCallback callback) {
        ParcelFileDescriptor source;
        try {
            // The descriptor stays open until a result or an error arrives, and is closed there.
            source = ParcelFileDescriptor.open(pcm, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // 1002 is the code reported when the file cannot be opened.
            callback.onResult(null, 1002, "识别失败");
            return;
        }
        // The recognizer is destroyed in whichever listener callback ends the session.
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Takes the first hypothesis. If there are none, an empty string is returned with
                // code 0.
                callback.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0), 0, "成功");
                recognizer.destroy();
                closeSource(source);
            }

            @Override
            public void onError(int error) {
                // Passes the recognizer's own error code through as the result code.
                callback.onResult(null, error, "识别失败");
                recognizer.destroy();
                closeSource(source);
            }

            public void onReadyForSpeech(Bundle params) {
            }

            public void onBeginningOfSpeech() {
            }

            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
            }

            public void onPartialResults(Bundle partialResults) {
            }

            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, source)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, SAMPLE_RATE);
        recognizer.startListening(intent);
    }

    private static void closeSource(ParcelFileDescriptor source) {
        try {
            source.close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
