package app.update.listener;

import androidx.annotation.NonNull;

import java.io.File;

public interface DownloadListener2 {

    /**
     * 下载开始。
     */
    void onStart();

    /**
     * 下载进度。
     *
     * @param progress 进度。
     */
    void onProgress(int progress,int current);

    /**
     * 下载错误
     *
     * @param e 异常。
     */
    void onFail(Exception e);

    /**
     * 下载完成。
     *
     * @param file 存放的文件。
     */
    void onSuccess(@NonNull File file);
}
