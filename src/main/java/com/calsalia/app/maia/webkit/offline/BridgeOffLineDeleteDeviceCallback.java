/*
 * Notified of a deletion request: onStart when sent, then onFail or onSuccess.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * 快应用灰度设备删除（别名、分组）回调
 */
public interface BridgeOffLineDeleteDeviceCallback {
    void onStart();

    void onFail(Exception e);

    void onSuccess(BridgeOffLineDeleteDeviceModel model);
}
