/*
 * Process-wide registry of download tasks, keyed by the MD5 of the download URL.
 * `BrowserDownX5Listener` adds a task before each local download and updates it from the HTTP
 * callbacks; `cancel` and `cancelAll` dispose the task's stored `Disposable`. Adding a second task
 * for the same URL replaces the first, since both hash to the same key.
 */
package com.calsalia.app.maia.webkit.download;

import androidx.collection.ArrayMap;

import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.core.util.DigestUtils;

import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * <B>说明：</B><br>
 * 下载管理
 */
public class BrowserDownloadManager {

    /**
     * Keys are `DigestUtils.md5` of the URL, never the URL itself.
     */
    public Map<String, DownTask> downMap = new ArrayMap<>();

    private BrowserDownloadManager() {

    }

    public static BrowserDownloadManager getInstance() {
        return BrowserDownloadManager.InstanceHolder.INSTANCE;
    }

    /**
     * Hashes exactly as `add` does, so callers look tasks up by the raw URL.
     */
    private DownTask getByUrl(String url) {
        return downMap.get(DigestUtils.md5(url));
    }

    /**
     * Overwrites any task already stored under the same URL hash.
     */
    public void add(DownTask downTask) {
        downMap.put(DigestUtils.md5(downTask.getUrl()), downTask);
    }

    /**
     * Does nothing for an unknown URL or for a task whose `onStart` has not yet supplied a
     * disposable; it neither removes the entry nor changes its flags.
     */
    public void cancel(String url) {
        DownTask downTask = getByUrl(url);
        if (downTask == null) {
            return;
        }

        if (downTask.getDisposable() != null) {
            downTask.getDisposable().dispose();
        }
    }

    public void cancelAll() {
        if (downMap == null || downMap.isEmpty()) {
            return;
        }

        // The loop variable holds MD5 keys, not URLs; every stored task that has a disposable gets
        // it disposed.
        for (String url : downMap.keySet()) {
            DownTask downTask = downMap.get(url);
            if (downTask == null) {
                continue;
            }

            if (downTask.getDisposable() != null) {
                downTask.getDisposable().dispose();
            }
        }
    }

    public DownTask get(String url) {
        return getByUrl(url);
    }

    /**
     * Holder idiom: the instance is created on the first `getInstance` call, and class
     * initialisation makes that creation happen once.
     */
    public static final class InstanceHolder {
        public static final BrowserDownloadManager INSTANCE = new BrowserDownloadManager();
    }

    /**
     * Mutable state record for one download; the listener's HTTP callbacks set its disposable,
     * progress and outcome flags.
     */
    public static final class DownTask {

        public String url;
        public String contentDisposition;
        public ProgressEvent progressEvent;
        public String mimeType;
        public Disposable disposable;
        public boolean isSuccess;
        public boolean isFails;
        public boolean isComplete;

        public static DownTask create(String url, String contentDisposition, String mimeType) {
            return new DownTask(url, contentDisposition, mimeType);
        }

        /**
         * `isFails` is not set here and keeps Java's default of false.
         */
        public DownTask(String url, String contentDisposition, String mimeType) {
            this.url = url;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
            this.isSuccess = false;
            this.isComplete = false;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContentDisposition() {
            return contentDisposition;
        }

        public ProgressEvent getProgressEvent() {
            return progressEvent;
        }

        public void setProgressEvent(ProgressEvent progressEvent) {
            this.progressEvent = progressEvent;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Disposable getDisposable() {
            return disposable;
        }

        public void setDisposable(Disposable disposable) {
            this.disposable = disposable;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public boolean isFails() {
            return isFails;
        }

        public void setFails(boolean fails) {
            isFails = fails;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean complete) {
            isComplete = complete;
        }
    }
}
