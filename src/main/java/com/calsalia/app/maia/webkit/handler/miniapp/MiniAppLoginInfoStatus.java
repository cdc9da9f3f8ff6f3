/*
 * Mini-app login result codes, each pairing a numeric status with a Chinese message and reading
 * them back through the TypeStatus accessors status() and message(). SUCCESS is 0, and the other
 * codes run from 1000 upward.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

public enum MiniAppLoginInfoStatus implements TypeStatus {
    /**
     * Name                 Code                Message
     * SUCCESS              0                   成功
     */
    SUCCESS(0, "成功"),
    /**
     * CODE_GET_TOKEN_FAIL  1000                获取token失败
     */
    CODE_GET_TOKEN_FAIL(1000, "获取token失败"),
    /**
     * CODE_TOKEN_PAST_DUE  1001                token过期
     */
    CODE_TOKEN_PAST_DUE(1001, "token过期"),
    /**
     * CODE_REFRESH_TOKEN_FAIL 1002                刷新token失败
     */
    CODE_REFRESH_TOKEN_FAIL(1002, "刷新token失败"),
    /**
     * CODE_TOKEN_IS_EMPTY 1003                    token返回空
     */
    CODE_TOKEN_IS_EMPTY(1003, "token返回空"),
    /**
     * CODE_INSTANCE_NULL 1004                     数据段为空
     */
    CODE_INSTANCE_NULL(1004, "数据段为空"),
    /**
     * CODE_ELSE_ERROR 1006                        其它错误
     */
    CODE_ELSE_ERROR(1006, "其它错误"),
    /**
     * CODE_NO_IMPL 1007                           接入方未实现
     */
    CODE_NO_IMPL(1007, "接入方未实现"),
    /**
     * CODE_CANCEL_LOGIN 1008                      用户取消登录
     */
    CODE_CANCEL_LOGIN(1008, "用户取消登录");


    /**
     * 错误类型
     */
    public int status;

    /**
     * 错误文案
     */
    public String message;

    /**
     * Each constant runs this once, when the enum class initializes, so both fields start as the
     * pair declared above.
     */
    MiniAppLoginInfoStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String message() {
        return message;
    }

    /**
     * Overwrites the message on the single shared constant, not a copy, so every later message()
     * call on that constant anywhere returns the new text; returning this allows chaining.
     */
    public MiniAppLoginInfoStatus setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public int status() {
        return status;
    }
}
