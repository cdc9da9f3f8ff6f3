/*
 * Notified of a registration request: onStart when sent, then onFail or onSuccess.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * 快应用灰度设备注册（别名、分组）回调
 */
public interface BridgeOffLineRegisterDeviceCallback {
    void onStart();

    void onFail(Exception e);

    void onSuccess(BridgeOffLineRegisterDeviceModel model);
}
