/*
 * Lists the WeChat bridge result codes, each pairing a numeric status with a message sent to JS
 * callbacks; typeOfValue maps a raw code back to its constant.
 */
package com.calsalia.app.maia.webkit.handler;

public enum WechatStatus implements TypeStatus {
    SUCCESS(0, "成功"),
    FAIL_WEIXIN_NOT_INSTALLED(1000, "未安装微信"),
    FAIL_SENDREQ(1001, "微信拉起失败"),
    FAIL_APP_ID(1002, "微信appId未配置"),
    FAIL_REGISTER(1003, "微信注册失败"),
    FAIL_UNKOWN(404, "未知错误");

    public int status;
    public String message;

    WechatStatus(int status, String message) {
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

    /**
     * Scans the constants in declaration order; an unknown code such as 5 falls back to
     * FAIL_UNKOWN, whose own status is 404.
     */
    public static WechatStatus typeOfValue(int status) {
        for (WechatStatus mType : WechatStatus.values()) {
            if (mType.status() == status) {
                return mType;
            }
        }
        return FAIL_UNKOWN;
    }
}
