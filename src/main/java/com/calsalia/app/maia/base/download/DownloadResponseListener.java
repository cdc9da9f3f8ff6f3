/*
 * Generic callback contract for one download task, typed by its success result, with separate
 * paths for failure and coded status messages.
 */
package com.calsalia.app.maia.base.download;

/**
 * 下载任务回调
 */
public interface DownloadResponseListener<T> {
    void onStart(String requestId);

    void onSuccess(T result);

    void onFailed(Exception e, String url);

    void onOtherMessage(int code, String message);
}
