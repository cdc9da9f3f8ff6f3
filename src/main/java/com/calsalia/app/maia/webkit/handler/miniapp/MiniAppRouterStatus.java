/*
 * Lists the router's result codes and default messages, which reach a page's JS callback through
 * TypeStatus: 0 is success and 1000 to 1005 mark the kinds of failure.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import com.calsalia.app.maia.webkit.handler.TypeStatus;

public enum MiniAppRouterStatus implements TypeStatus {

    SUCCESS(0, "成功"),
    NO_SUPPORT(1000, "当前模式不支持"),
    URL_INVALID(1001, "url传参非法"),
    PATCH_NO_EXIST(1002, "路径不存在"),
    TASK_FULL(1003, "小程序中页面栈最多十层"),
    PATH_FAIL(1004, "不能跳转到tabbar页面"),
    FAIL(1005,"失败")


    ;

    public int status;
    public String message;

    MiniAppRouterStatus(int status, String message) {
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
     * Replaces this constant's message and returns the constant, so a call can pass a specific
     * text inline.
     */
    public MiniAppRouterStatus setMessage(String message){
        this.message = message;
        return this;
    }
}
