/*
 * Fixed status codes 0 to 4, each paired with the text that FaceHandler sends to JavaScript
 * alongside the code for one detection outcome.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * 人脸识别错误码封装
 */
public enum FaceStatus {
    SUCCESS(0, "识别成功"),
    FAIL(1, "识别失败"),
    OVERTIME(2, "检测超时"),
    CANCEL(3, "取消检测"),
    FAIL_PERMISSION(4, "相机权限获取失败");

    public int status;

    public String message;

    FaceStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public String message() {
        return this.message;
    }

    public int status() {
        return this.status;
    }
}
