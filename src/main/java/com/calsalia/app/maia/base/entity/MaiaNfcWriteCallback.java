/*
 * Callback for an NFC write: success, or an error code with text.
 */
package com.calsalia.app.maia.base.entity;

/**
 * NFC写入回调
 */
public interface MaiaNfcWriteCallback {
    void onSuccess();

    void onFail(int error, String errorMsg);
}
