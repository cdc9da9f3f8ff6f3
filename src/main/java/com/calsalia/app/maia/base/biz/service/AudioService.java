/*
 * Contract for the voice plugin provider. Recording starts against a FragmentActivity and reports
 * through AudioRecordCallback, and the recognition variants also take an auth name, an optional
 * scene and an AudioRecognitionCallback for the text result.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 语音插件
 */
public interface AudioService extends IProvider {

    @Override
    void init(Context context);

    void startRecord(@NonNull FragmentActivity activity, AudioRecordCallback callback);

    void startRecord(@NonNull FragmentActivity activity, String authname, AudioRecordCallback callback);

    void startRecordAndTextRecognition(@NonNull FragmentActivity activity, @NonNull String authname, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback);

    void startRecordAndTextRecognition(@NonNull FragmentActivity activity, @NonNull String authname, String scene, AudioRecordCallback callback, AudioRecognitionCallback recognitionCallback);

    void stopRecord();

    interface AudioRecordCallback {

        void onAudioStart();

        void onAudioEnd(String audioFilePath);

        /**
         * onSummit receives the PCM file path, the file size as an int and the duration as text.
         */
        void onSummit(String pcmFilePath, int pcmFileSize, String duration);

        void onCancel();
    }

    interface AudioRecognitionCallback {

        /**
         * Result text, error code and error message arrive together in one call.
         */
        void onResult(String result, int errCode, String errMsg);
    }
}
