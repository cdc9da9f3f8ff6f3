/*
 * Callback that receives ProgressEvent updates during a transfer.
 */
package com.calsalia.app.maia.base.common.http;

/**
 * 上传/下载进度回调
 */
public interface HttpProgressListener {
    void onProgress(ProgressEvent event);
}
