/*
 * Callback for an NFC read: the parsed card data, or an error code with text.
 */
package com.calsalia.app.maia.base.entity;

/**
 * NFC读取回调
 */
public interface MaiaNfcReadCallback {
    void onRead(NfcBean info);

    void onFail(int error, String errorMsg);
}
