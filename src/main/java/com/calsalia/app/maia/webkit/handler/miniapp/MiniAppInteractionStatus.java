/*
 * Status codes and messages that the mini-app handlers return to the page through TypeStatus: 0 is
 * success and each 1000-range code names one failure kind, such as DURATION_INVALID for 1005.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

public enum MiniAppInteractionStatus implements TypeStatus {
    SUCCESS(0, "成功"),
    NO_SUPPORT(1000, "当前模式不支持"),
    ARRAY_INVALID(1001, "传入非法数据"),
    DATA_LENGTH_INVALID(1003, "数据长度不支持"),
    CANCEL(1004, "取消"),
    DURATION_INVALID(1005, "duration无效"),
    FAIL(1006, "失败");

    public int status;
    public String message;

    MiniAppInteractionStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }


    @Override
    public int status() {
        return status;
    }

    @Override
    public String message() {
        return message;
    }
}
