/*
 * Status codes for fastApp bridge replies. 0 and 1 come from the listeners' success and failure;
 * 1000 to 1002 mark a missing appKey, alias or groups parameter.
 */
package com.calsalia.app.maia.webkit.handler;

/**
 * js------alia------M推送别名
 * js------groups------M推送分组
 */
public enum FastAppStatus implements TypeStatus {
    SUCCESS(0, "成功"),
    ERROR(1, "失败"),
    PARAM_APP_KEY_ERROR(1000, "appKey参数错误"),
    PARAM_ALIAS_ERROR(1001, "alias参数错误"),
    PARAM_GROUPS_ERROR(1002, "groups参数错误"),
    ;
    public int status;

    public String message;

    FastAppStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String message() {
        return this.message;
    }

    @Override
    public int status() {
        return this.status;
    }
}
