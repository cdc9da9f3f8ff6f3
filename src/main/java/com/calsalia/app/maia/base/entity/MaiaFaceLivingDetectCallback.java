/*
 * Outcome callbacks for a liveness check. Success carries the captured images; failure, missing
 * permission, cancel and timeout each have their own path.
 */
package com.calsalia.app.maia.base.entity;

import com.calsalia.app.maia.base.common.ImageDataBean;

import java.util.List;

/**
 * 活体检测回调
 */
public interface MaiaFaceLivingDetectCallback {
    void onSuccess(List<ImageDataBean> images);

    void onFail(int code, String msg);

    void onFailPermission();

    void onCancel();

    void onOvertime();
}
