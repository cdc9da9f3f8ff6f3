/*
 * Receives the outcome of a cache clear: success, or failure with a message.
 */
package com.calsalia.app.maia.webkit.cache;

/**
 * 缓存清理结果回调
 */
public interface CacheClearCallback {
    void onSuccess();

    void onFail(String msg);
}
