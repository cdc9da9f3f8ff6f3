package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

/**
 * recordTime is in seconds in both recording overloads; the shorter one takes no watermark text or
 * audio-switch choice.
 */
public interface VideoService extends IProvider {
    //初始化
    void init(Context context);

    /**
     * 调起录制视频
     *
     * @param recordTime 录制视频时长（秒）
     */
    void openVideoRecording(int recordTime, @NonNull MaiaVideoRecordingCallback callback);

    /**
     * 调起录制视频
     *
     * @param waterMarkContent     水印内容
     * @param recordTime           最大录制时长（秒）
     * @param isShowAudioSwitch    是否显示开关录音按钮
     * @param maiaVideoPlayCallback 回调
     */
    void openVideoRecording(String waterMarkContent, int recordTime, boolean isShowAudioSwitch, @NonNull MaiaVideoRecordingCallback maiaVideoPlayCallback);

    /**
     * 视频播放
     *
     * @param videoPath 视频路径
     */
    void openVideoPlayback(String videoPath, @NonNull MaiaVideoPlaybackCallback callback);

    /**
     * @param listImageDataBean 初始化图片，可传空
     * @param maxCount          最大选限
     * @param callback          回调
     */
    void openCameraContinuously(List<Uri> listImageDataBean, int maxCount, @NonNull MaiaCameraContinuouslyCallback callback);

    /**
     * 视频压缩
     *
     * @param sourcePath 被压缩的视频路径
     * @param quality    压缩参数
     * @param callback   回调
     */
    void compressVideo(String sourcePath, int quality, @NonNull MaiaVideoCompressCallback callback);

    /**
     * onProgress gets total and current separately, so the caller forms the fraction, e.g. current
     * 25 of total 100 gives 0.25.
     */
    interface MaiaVideoCompressCallback {
        void onFailPermission();

        void onFailFileNoFind();

        void onStart();

        void onSuccess(String videoPath);

        void onFail(int failCode, String msg);

        /**
         * @param total   总进度
         * @param current 当前进度
         */
        void onProgress(float total, float current);
    }

    /**
     * A recording ends through one of these: success with both video and cover paths, cancel,
     * missing permission, or a coded failure with a message.
     */
    interface MaiaVideoRecordingCallback {
        void onFailPermission();

        void onCancel();

        void onSuccess(String videoPath, String coverPath);

        void onFail(int failCode, String msg);

    }

    /**
     * Playback reports only success or missing permission; it has no failure code path like the
     * other callbacks.
     */
    interface MaiaVideoPlaybackCallback {
        void onFailPermission();

        void onSuccess();
    }

    /**
     * The returned list is a list of Uri, the same type the caller may pass in as the initial
     * images.
     */
    interface MaiaCameraContinuouslyCallback {
        void onSuccess(List<Uri> list);

        void onFailPermission();
    }
}
