/*
 * Status codes and messages for storage replies: 0 means success, 1000–1006 name each failure
 * case. status() and message() are read through TypeStatus when requestJsMethod passes them to
 * BridgeUtil.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

/**
 * mini app 存储状态
 */

public enum MiniAppStorageStatus implements TypeStatus {
    //成功
    SUCCESS(0, "成功"),
    //不支持当前模式
    NO_SUPPORT(1000, "当前模式不支持"),
    //失败
    FAIL(1001, "失败"),
    DATA_SIZE_OVERSIZE(1002, "数据大小超限"),
    N0_FREE_STORAGE_SPACE(1003, "没有足够的存储空间"),
    STORAGE_FAIL(1004, "存储数据失败"),
    GET_STORAGE_FAIL(1005, "获取数据失败"),

    KEY_IS_EMPTY(1006, "传入key为空"),
    ;
    /**
     * Code sent to JS alongside the message string.
     */
    public int status;
    public String message;

    MiniAppStorageStatus(final int status, final String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public int status() {
        return status;
    }
}
