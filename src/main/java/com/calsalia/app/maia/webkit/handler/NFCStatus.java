/*
 * Pairs each NFC bridge outcome with the numeric status and message sent to JavaScript: 0 for
 * success, 1001 to 1006 for known failures, and -1 otherwise.
 */
package com.calsalia.app.maia.webkit.handler;

public enum NFCStatus {
    SUCCESS(0, "成功"),
    /**
     * Shares 1001 with READ_FAIL, so only the message tells the two apart.
     */
    PARAM_CONTENT(1001, "content参数不能为空"),
    READ_FAIL(1001, "读取失败"), //nfc读取失败
    WRITE_FAIL(1002, "写入失败"), //nfc写入失败
    NO_SUPPORT(1003, "设备不支持NFC"), //不支持nfc
    NO_OPEN(1004, "NFC功能未开启"), //设备未打开nfc开关
    WRITE_DATA_NULL(1005, "写入内容为空"),//nfc写入内容为null
    PERMISSION_DENIED(1006, "NFC权限未打开"), //NFC权限未打开
    UNKOWN_ERROR(-1, "未知错误");

    public int status;
    public String message;

    NFCStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public String message() {
        return message;
    }

    public int status() {
        return status;
    }
}
